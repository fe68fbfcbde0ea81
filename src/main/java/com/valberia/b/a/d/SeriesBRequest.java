/*
 * A BaseRequest subtype that adds no fields; only its type sets this data apart.
 */
package com.valberia.b.a.d;

public class SeriesBRequest extends BaseRequest {
}
