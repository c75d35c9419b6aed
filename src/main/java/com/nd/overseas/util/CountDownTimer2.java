package com.nd.overseas.util;

public class CountDownTimer2 {
}
