package com.nd.overseas.analy;

public class EventBody {
}
