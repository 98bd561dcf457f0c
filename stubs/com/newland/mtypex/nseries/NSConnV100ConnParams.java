package com.newland.mtypex.nseries;

/**
 * Stand-in for the Newland ME terminal SDK's connection parameters (the SDK can't be had).
 */
public class NSConnV100ConnParams {
}
