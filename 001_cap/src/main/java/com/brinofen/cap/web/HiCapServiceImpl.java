/*
 * An empty concrete class that takes all request handling from HiAbstractCapService.
 */
package com.brinofen.cap.web;

import com.brinofen.cashier.HiIPSMessageCode;

public class HiCapServiceImpl extends HiAbstractCapService implements
		ICapChannelService, HiIPSMessageCode {

}
