/*
 * Plain message object for EventBus posts, with public mutable type and payload fields and no
 * accessors.
 */
package cn.dorralia.mooc.entities;

/**
 * description：EventBus 消息：type 区分消息种类，result 为携带的数据
 */
public class EventMessage {

    public String type;
    public Object result;

    public EventMessage(String type, Object result) {
        this.type = type;
        this.result = result;
    }
}
