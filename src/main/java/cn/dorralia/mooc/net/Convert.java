/*
 * Turns a Gson JsonReader into an object of the given reflective Type, using one shared Gson
 * instance. Passing a Type rather than a Class also covers generic types such as lists.
 */
package cn.dorralia.mooc.net;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * 网络返回的json转成实体类
 */
public class Convert {

    /**
     * Gson instances are thread-safe, so one static copy serves every call.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(JsonReader reader, Type typeOfT) {
        return gson.fromJson(reader, typeOfT);
    }
}
