/* Stand-in for the framework's HiATCMessageCode: the base that message code classes extend. */
package com.brinofen.atc;

public class HiATCMessageCode {
}
