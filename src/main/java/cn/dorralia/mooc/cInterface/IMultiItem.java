/*
 * Base type for items in a list that mixes several item kinds; pos is a public int slot that
 * starts at 0.
 */
package cn.dorralia.mooc.cInterface;

public abstract class IMultiItem {

    public int pos = 0;
}
