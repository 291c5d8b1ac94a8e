/*
 * Exercises staff records from creation to access control. staff() saves a member with the
 * password "pw" and puts them in a new group of a given level. login() opens a fresh RPC client as
 * that member by hashing the same "pw", so the two helpers must agree on it. The first test checks
 * that a user name differing only in letter case is refused on create and on rename, then adds
 * leave and attendance and clocks in and out as the new member. The second puts an access policy
 * on the lower of two groups, checks its effect, and deletes it in a finally block.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblStaffLeave;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.FunctionConstructor;
import org.junit.Test;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Staff, staff groups, access policies, leave and attendance. */
public class RecordsTwoStaffTest {

	/**
	 * The member is linked only to the HQ branch of c. It is saved first so the returned entity
	 * has its id before the group is created around it. The group is named name + " group" and
	 * carries the given level, which is the member's only link to a level.
	 */
	static TblStaff staff(GazelleContext c, String name, int level) throws Exception {
		TblStaff staff = new TblStaff();
		staff.setUserName(name);
		staff.setPassword(ServerUtil.hashPassword("pw"));
		staff.setFirstName(name);
		staff.setLastName("");
		staff.setEmail(name + "@shop.test");
		staff.setActive(true);
		staff.setTblBranchs(new HashSet<TblBranch>(Collections.singleton(c.getHqTblBranch())));
		staff = Behind.create(c, new Create<TblStaff>(staff), false).getData().get(0);
		TblStaffGroup group = new TblStaffGroup(name + " group", "", level, 0);
		group.setTblStaffs(new HashSet<TblStaff>(Collections.singleton(staff)));
		Behind.create(c, new Create<TblStaffGroup>(group), true);
		return staff;
	}

	/**
	 * Starts a new context with start set and the client's date, then takes the first branch it
	 * returns and that branch's first terminal, and authenticates there. The context must list at
	 * least one branch with at least one terminal, else get(0) or next() throws.
	 */
	static RpcTest.Client login(String name) throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		ReadGazelleContext start = new ReadGazelleContext();
		start.setStart(true);
		start.setClientDate(new Date());
		TblBranch hq = client.execute(start).getData().get(0).getTblBranches().get(0);
		client.execute(new Authenticate(name, ServerUtil.hashPassword("pw"), hq, hq.getTblTerminals().iterator().next(), new HashMap<String, String>()));
		return client;
	}

	@Test
	public void staffGroupsLeaveAttendanceAndClockInOut() throws Exception {
		RpcTest.Client admin = new RpcTest.Client();
		admin.login();
		GazelleContext c = admin.context();
		TblStaff staff = staff(c, "r2clerk", 10);
		// Exactly one group is joined to the new member: the one staff() made.
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblStaffGroup g join g.tblStaffs s where s.userName = 'r2clerk'"));
		TblStaff twin = new TblStaff();
		twin.setUserName("R2Clerk");
		twin.setPassword("x");
		// "R2Clerk" differs from "r2clerk" only in letter case. The RPC client is given the Create
		// first, then the refusal in context c is checked to read as the message text followed by
		// the clashing name.
		RecordsTwo.refused(admin, new Create<TblStaff>(twin));
		assertEquals(RecordsTwo.message("CRUDValidatorMessages", "existingStaffWithName") + "R2Clerk", RecordsTwo.refusal(c, new Create<TblStaff>(twin), true));
		// so is another staff renamed to it
		TblStaff other = RecordsTwo.load(c, TblStaff.class, staff(c, "r2other", 10).getStaffId());
		// The second member is reloaded by id, then renamed to the clashing name, so the same
		// check is made through Update and must raise a GazelleException with the create-time
		// message.
		other.setUserName("R2Clerk");
		try {
			Behind.update(c, new Update<TblStaff>(other), true);
			fail("not refused");
		} catch (GazelleException e) {
			assertEquals(RecordsTwo.message("CRUDValidatorMessages", "existingStaffWithName") + "R2Clerk", e.getMessage());
		}

		// Leave and one LOGIN attendance are made directly, so r2clerk already has one LOGIN row
		// before clocking in.
		Behind.create(c, new Create<TblStaffLeave>(new TblStaffLeave(staff, c.getHqTblBranch(), "ANNUAL", new Date(), new Date(), 1, "rest", "PENDING")), true);
		Behind.create(c, new Create<TblStaffAttendance>(new TblStaffAttendance(c.getTblTerminal(), staff, c.getHqTblBranch(), new Date(), "LOGIN")), true);
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblStaffLeave where tblStaffByStaffId.userName = 'r2clerk'"));

		// the clerk clocks in and out through Function(STAFFCLOCKINOUT)
		RpcTest.Client clerk = login("r2clerk");
		// Clocking in with true adds a second LOGIN and clocking out with false the only LOGOUT,
		// giving counts of 1 + 1 = 2 and 1. Logging in by itself adds no LOGIN row, or the first
		// count would be 3.
		clerk.execute(FunctionConstructor.getStaffClockInOutFunction(true));
		clerk.execute(FunctionConstructor.getStaffClockInOutFunction(false));
		assertEquals(2L, RecordsTwo.one(c, "select count(*) from TblStaffAttendance where tblStaff.userName = 'r2clerk' and type = 'LOGIN'"));
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblStaffAttendance where tblStaff.userName = 'r2clerk' and type = 'LOGOUT'"));
	}

	@Test
	public void accessPoliciesAreApplied() throws Exception {
		RpcTest.Client admin = new RpcTest.Client();
		admin.login();
		GazelleContext c = admin.context();
		// Tellers get level 10 and leads 20; the policy below is put on the teller group only.
		staff(c, "r2teller", 10);
		staff(c, "r2lead", 20);
		TblStaffGroup tellers = (TblStaffGroup) RecordsTwo.one(c, "from TblStaffGroup where name = 'r2teller group'");
		// The last argument comes back inside braces in the refusal message checked below.
		TblAccessControl policy = new TblAccessControl(tellers, 3, "STAFFATTENDANCE_", true, "R2 no attendance list");
		RecordsTwo.refused(admin, new Create<TblAccessControl>(policy));
		// The saved policy is kept so the finally block can delete it by id. Were it left in
		// place, the read at the end would be refused.
		policy = Behind.create(c, new Create<TblAccessControl>(policy), false).getData().get(0);
		try {
			Read<TblStaffAttendance> read = new Read<TblStaffAttendance>(Read.Query.STAFFATTENDANCE_, new CompoundFilter(CompoundFilter.Qualifier.AND));
			try {
				// The teller's read must throw; reaching fail means the policy did not apply.
				login("r2teller").execute(read);
				fail("read against the policy");
			} catch (GazelleException e) {
				assertEquals(RecordsTwo.message("SystemMessages", "actionNotAllowedByAccessControl") + " {R2 no attendance list}", e.getMessage());
			}
			// the policy of a lower group does not reach a higher one
			login("r2lead").execute(read);
		} finally {
			Behind.delete(c, new Delete<TblAccessControl>(RecordsTwo.load(c, TblAccessControl.class, policy.getAccessControlId())), false);
		}
		// Once the policy is deleted, the same read by the teller goes through.
		login("r2teller").execute(new Read<TblStaffAttendance>(Read.Query.STAFFATTENDANCE_, new CompoundFilter(CompoundFilter.Qualifier.AND)));
	}
}
