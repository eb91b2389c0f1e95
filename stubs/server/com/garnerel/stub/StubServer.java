package com.garnerel.stub;
public class StubServer { public static void start() {} public static void reset() {} }
