// Stand-in for the U8 channel platform's ProductQueryResult (one product of a store query).
// The stand-in platform runs no product query, so it carries nothing.
package com.u8.sdk;

public class ProductQueryResult {
}
