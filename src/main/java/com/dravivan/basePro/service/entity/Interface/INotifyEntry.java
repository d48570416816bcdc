package com.dravivan.basePro.service.entity.Interface;

/**
 * An item of the notice list (organisation notices and friend invites shown together). The list
 * is sorted by the items' natural order: compareTo puts the newest getNotifyTime first, whatever
 * the kind of the other item.
 */
public interface INotifyEntry extends Comparable {

    /**
     * Time of the notice in milliseconds.
     */
    long getNotifyTime();
}
