/* Stand-in for the framework's MAC helper: only created by its caller, never used. */
package com.brinofen.crypt.mac;

public class CryptUtilImpl {
}
