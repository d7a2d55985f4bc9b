package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the attribution service's conversion listener, which is not rebuilt. The stand-in
 * g never calls it.
 */
public interface e {

    void a(Map<String, String> map);

    void b(Map<String, String> map);

    void a(String s);

    void b(String s);
}
