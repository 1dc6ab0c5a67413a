/*
 * Declares an empty serializable type with no fields or methods of its own.
 */
package com.example.shuo.smartcontracts;

import java.io.Serializable;

public class AuthInfo implements Serializable {
}
