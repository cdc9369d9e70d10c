package com.syrerio.das.ordb;

/**
 * The type of a serialized object attribute.
 */
class RdbObjectSerializable
{
}
