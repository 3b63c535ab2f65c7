/*
 * Subclasses FileProvider unchanged, giving it a distinct class name.
 */
package cn.dorralia.mooc.services;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
