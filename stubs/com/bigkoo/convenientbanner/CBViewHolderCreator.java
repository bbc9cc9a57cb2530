/*
 * Replacement for ConvenientBanner (com.bigkoo:convenientbanner, not served): makes a holder per page.
 */
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
