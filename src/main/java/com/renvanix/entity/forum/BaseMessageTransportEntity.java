/*
 * Empty abstract base that the forum message entities extend.
 */
package com.renvanix.entity.forum;

import com.renvanix.entity.BaseTransportEntity;

public abstract class BaseMessageTransportEntity extends BaseTransportEntity {
}
