/*
 * Base for serializable message extras. It holds a final resolve type, set once in the
 * constructor, that names the entity type to resolve.
 */
package com.obvetec.sdk.im.core.entity.msg;

import java.io.Serializable;

public class MessageExtra implements Serializable {

    private final int resolveType;

    public MessageExtra(final int resolveType) {
        this.resolveType = resolveType;
    }

    //解析实体类的类型
    public int getResolveType() {
        return resolveType;
    }
}
