/*
 * Declares a serializable type that has no fields or methods.
 */
package com.welleno.weicharity.bean;

import java.io.Serializable;

public class DetailsPraise implements Serializable{
}
