package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: a request's answer, whose callbacks the code reads nothing from. */
public final class GraphResponse {
}
