package com.vallevel.certificate;

import java.util.Arrays;

public final class BinaryNode
    extends org.codehaus.jackson.node.ValueNode
{
    /**
     * Shared by every zero-length value returned from valueOf().
     */
    final static BinaryNode EMPTY = new BinaryNode(new byte[0]);

    /**
     * Raw bytes held by this node.
     */
    final byte[] data;

    public BinaryNode(byte[] data) {
        // The array is stored as given, not copied, so later changes by the caller show through
        // this node.
        this.data = data;
    }

    /**
     * Factory method for constructing a Binary node that contains
     * specified data. As an optimization, may choose to return a
     * shared node instance for cases where 0 length is passed;
     * as such, caller should avoid any use cases where node identity
     * matters.
     * 
     * @param data Data to embed as node Object
     * 
     * @return Resulting node, or null if data is null
     */
    public static BinaryNode valueOf(byte[] data)
    {
        if (data == null) return null;
        // Null input gives null, not a node; a zero-length array always gives the shared EMPTY
        // node.
        return (data.length == 0) ? EMPTY : new BinaryNode(data);
    }

    /*
    /**********************************************************************
    /* Overridden methods
    /**********************************************************************
     */

    @Override
    public org.codehaus.jackson.JsonToken asToken() {
        return org.codehaus.jackson.JsonToken.VALUE_EMBEDDED_OBJECT;
    }

    @Override
    public final void serialize(org.codehaus.jackson.JsonGenerator jg, org.codehaus.jackson.map.SerializerProvider provider)
        throws java.io.IOException
    {
        jg.writeBinary(data);
    }

    @Override
    public String asText() {
        return org.codehaus.jackson.Base64Variants.getDefaultVariant().encode(data, false);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false; // sanity check
        if (o.getClass() != BinaryNode.class) { // since instances are shared, must be strict
            return false;
        }
        BinaryNode other = (BinaryNode) o;
        // Arrays.equals treats two null arrays as equal.
        return Arrays.equals(other.data, this.data);
    }

    @Override
    public int hashCode()
    {
        if (data == null) return -1;

        // Uses only the length, which stays consistent with equals(): equal arrays always have
        // equal lengths. Any two arrays of the same length collide.
        return data.length;
    }

    @Override
    public String toString()
    {
        return org.codehaus.jackson.Base64Variants.getDefaultVariant().encode(data, true);
    }
}
