/*
 * Contract for a one-method callback that receives a value of type T.
 */
package cn.dorralia.mooc.cInterface;

public interface IDataCallback<T> {

    void onItemClick(T data);
}
