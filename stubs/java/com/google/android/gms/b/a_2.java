package com.google.android.gms.b;

/** Stand-in for Play services' OnCompleteListener (obfuscated gms.b.a_2): onComplete(Task) is a(b). */
public interface a_2<T> {
    void a(b<T> task);
}
