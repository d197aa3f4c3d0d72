package com.elmetia.core;

/** What a list row shows: the model a {@link ListItem} answers from getModel(). */
public interface ListItemModel {
}
