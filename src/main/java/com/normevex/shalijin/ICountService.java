/*
 * Declares a single operation that reports an integer count.
 */
package com.normevex.shalijin;

public interface ICountService {
    int getCount();
}
