/*
 * Tests bank route selection against a parameter file written to WORKDIR and named by the
 * PARAM_FILE system property. ROUTEBANKIPCOUNT gives each bank's number of routes, and
 * ROUTEBANKPARAM gives each route's fields under a bank_n key. GETROUTEBANPAR picks a route on
 * each call and copies its HEADPARAM pairs into the body and into the headparam head map.
 * UPDATEROUTEPARAM takes a failed route out and lowers the count. Each bank is used by only one
 * test.
 */
package com.brinofen.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brinofen.engine.HiRunner;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;

public class RouteTest {
	private final HiMessageContext ctx = HiRunner.newContext();

	@BeforeClass
	public static void writeParameters() throws Exception {
		// A and C have two routes and B three. E_1 has no BANKCODE and a PORT with no value, and
		// D_1 has no HEADPARAM.
		StringBuilder json = new StringBuilder("{\"ROUTEBANKIPCOUNT\":{\"A\":{\"IPCOUNT\":\"2\"},\"B\":{\"IPCOUNT\":\"3\"},"
				+ "\"C\":{\"IPCOUNT\":\"2\"},\"D\":{\"IPCOUNT\":\"1\"},\"E\":{\"IPCOUNT\":\"1\"}},\"ROUTEBANKPARAM\":{");
		for (String route : new String[] { "A_1", "A_2", "B_1", "B_2", "B_3", "C_1", "C_2" }) {
			json.append("\"" + route + "\":{\"BANKCODE\":\"" + route.charAt(0) + "\",\"FRSPRNO\":\"" + route
					+ "\",\"BANKID\":\"" + route + "\",\"HEADPARAM\":\"OBJSVR=" + route + "&PORT=90\"},");
		}
		json.append("\"E_1\":{\"FRSPRNO\":\"E_1\",\"HEADPARAM\":\"OBJSVR=E_1&PORT\"},");
		json.append("\"D_1\":{\"BANKCODE\":\"D\",\"FRSPRNO\":\"D_1\"}}}");
		File file = new File(System.getenv("WORKDIR"), "route-param.json");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		// Set before any test runs, so the route parameters are loaded from this file.
		System.setProperty("PARAM_FILE", file.getPath());
	}

	private int call(String function, String... items) throws Exception {
		return HiRunner.call(ctx, "com.brinofen.route." + function, "<ROOT/>".getBytes(), items);
	}

	private String route(String bank) throws Exception {
		assertEquals(0, call("RouteBankChange.GETROUTEBANPAR", "BANKCODE=" + bank));
		return ctx.getCurrentMsg().getETFBody().getChildValue("FRSPRNO");
	}

	@Test
	public void routesTurnRoundAndHeadParametersAreSet() throws Exception {
		// OBJSVR=A_2&PORT=90 from HEADPARAM shows up both as body fields and in the headparam map.
		assertEquals("A_2", route("A"));
		HiETF body = ctx.getCurrentMsg().getETFBody();
		assertEquals("A_2", body.getChildValue("OBJSVR"));
		assertEquals("90", body.getChildValue("PORT"));
		assertEquals("A_2", ((Map<?, ?>) ctx.getCurrentMsg().getHead().get("headparam")).get("OBJSVR"));
		// With two routes the picks alternate: A_2, A_1, A_2.
		assertEquals("A_1", route("A"));
		assertEquals("A_2", route("A"));
		assertEquals("E_1", route("E"));
		// PORT with no = still gives a PORT entry, holding the empty string.
		assertEquals("", ((Map<?, ?>) ctx.getCurrentMsg().getHead().get("headparam")).get("PORT"));
	}

	@Test
	public void failedRouteIsReplacedByTheLast() throws Exception {
		// Failing B_1 lowers B's count from 3 to 2, and the last route, B_3, takes its slot. B_3
		// is then reported with FRSPRNO B_3 but BANKID B_1, and B alternates between two routes.
		assertEquals(0, call("RoutePRRStart.UPDATEROUTEPARAM", "BANKCODE=B", "FRSPRNO=B_1"));
		assertEquals("2", HiParamMain.getInstance().getParam("ROUTEBANKIPCOUNT").getJSONObject("B").getString("IPCOUNT"));
		assertEquals("B_2", route("B"));
		assertEquals("B_3", route("B"));
		assertEquals("B_1", ctx.getCurrentMsg().getETFBody().getChildValue("BANKID"));
		assertEquals("B_2", route("B"));
	}

	@Test
	public void failedLastRouteIsRemoved() throws Exception {
		// Failing the last route, C_2, only removes it, so every pick gives C_1.
		assertEquals(0, call("RoutePRRStart.UPDATEROUTEPARAM", "BANKCODE=C", "FRSPRNO=C_2"));
		assertEquals("C_1", route("C"));
		assertEquals("C_1", route("C"));
	}

	@Test
	public void routeWithoutHeadParameterGivesError() throws Exception {
		// D_1 has no HEADPARAM, so the call returns -1 and writes a message to the body's ERROR
		// field.
		assertEquals(-1, call("RouteBankChange.GETROUTEBANPAR", "BANKCODE=D"));
		assertNotNull(ctx.getCurrentMsg().getETFBody().getChildValue("ERROR"));
	}

	@Test(expected = JSONException.class)
	public void unknownBankIsNotRouted() throws Exception {
		// Bank X has no entry in the parameters. The test passes if either call throws
		// JSONException.
		assertEquals(-1, call("RoutePRRStart.UPDATEROUTEPARAM", "BANKCODE=X", "FRSPRNO=X_1"));
		call("RouteBankChange.GETROUTEBANPAR", "BANKCODE=X");
	}
}
