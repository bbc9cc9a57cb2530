/*
 * Empty marker class; an instance carries no data, only its type.
 */
package com.velmetia;

public class PaySuccessBus {
}
