package com.nd.overseas.util;

public class NoSpaceInputFilter {
}
