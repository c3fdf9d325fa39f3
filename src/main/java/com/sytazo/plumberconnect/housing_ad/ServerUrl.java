package com.sytazo.plumberconnect.housing_ad;

public class ServerUrl {
    static String baseUrl = "http://";

}
