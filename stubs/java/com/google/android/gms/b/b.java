package com.google.android.gms.b;

/**
 * Stand-in for Play services' Task (obfuscated gms.b.b), already complete: isSuccessful() is a();
 * addOnCompleteListener(listener) is a(listener) and calls the listener at once.
 */
public final class b<T> {
    private final boolean successful;

    public b(boolean successful) {
        this.successful = successful;
    }

    public boolean a() {
        return successful;
    }

    public b<T> a(a_2<T> listener) {
        listener.a(this);
        return this;
    }
}
