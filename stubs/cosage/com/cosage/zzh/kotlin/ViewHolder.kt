/*
 * Stand-in for the com.cosage.zzh.kotlin library, which no registry here serves: the row holder
 * is imported both as ViewHolder and as BaseAdapter.ViewHolder, one class.
 */
package com.cosage.zzh.kotlin

typealias ViewHolder = BaseAdapter.ViewHolder
