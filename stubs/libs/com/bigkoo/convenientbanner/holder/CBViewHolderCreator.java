// stubs/libs: replacement for ConvenientBanner's holder factory (library served by no registry),
// written from this app's callers only.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new Holder for every page the banner builds.
 */
public interface CBViewHolderCreator<H> {

    H createHolder();
}
