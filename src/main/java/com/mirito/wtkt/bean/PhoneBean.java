/*
 * Pairs a name with a list of mobile number strings.
 */
package com.mirito.wtkt.bean;

import java.util.List;

public class PhoneBean {
    private List<String> mobile;
    private String name;
}
