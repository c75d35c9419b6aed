package com.nd.overseas.util;

public class EmailInputFilter {
}
