package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J6: every Read.Query runs through the RPC dispatcher. */
public class RecordsReadTest {

	static List<String> readAll(RpcTest.Client client) {
		List<String> failures = new ArrayList<String>();
		for (Read.Query query : Read.Query.values()) {
			try {
				Read<Serializable> read = new Read<Serializable>(query, new CompoundFilter(CompoundFilter.Qualifier.AND));
				if (query.name().startsWith("_N_")) {
					read.addFilter(new DateFilter(Read.Field.DATETIME, DateFilter.Qualifier.DATE_EQUALSORBEFORE, new Date()));
					read.addFilter(new IntegerFilter(Read.Field.BRANCH_BRANCHID, IntegerFilter.Qualifier.EQUALS, client.context().getTblBranch().getBranchId()));
				} else {
					read.setMaxResults(20);
				}
				client.execute(read);
			} catch (Throwable e) {
				Throwable c = e;
				while (c.getCause() != null) c = c.getCause();
				failures.add(query + ": " + e + " / " + c);
			}
		}
		return failures;
	}

	@Test
	public void everyQueryRuns() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		List<String> failures = readAll(client);
		assertEquals(String.join("\n", failures), 0, failures.size());
	}
}
