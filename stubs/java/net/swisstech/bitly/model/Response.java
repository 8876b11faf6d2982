/*
 * Stand-in for the bitly API client (net.swisstech.bitly), not the real library: a plain stand-in
 * written from the app's callers. It reaches no service: a shorten call fails with an IOException.
 */
package net.swisstech.bitly.model;

public class Response<T> {

    public int status_code;
    public String status_txt;
    public T data;
}
