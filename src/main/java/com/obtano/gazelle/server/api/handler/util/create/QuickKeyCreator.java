/*
 * Creates a quick key entry for one item from request parameters. setupCreate parses itemid and
 * priority as required integers and copies section, color, backgroundcolor and attributes as
 * given, so absent ones stay null. It then reads the item through ReadHandler in the given session
 * and transaction tag. doCreate builds the quick key from these fields, submits it through
 * APIHelper.execute and returns the generated id, so setupCreate must run first.
 */
package com.obtano.gazelle.server.api.handler.util.create;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblQuickKey;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

/**
 * QuickKey CREATE util.
 *
 *
 */
public class QuickKeyCreator extends BaseCreator {
	String section;
	int priority;
	String color;
	String backgroundColor;
	String attributes;
	TblItem tblItem;

	/**
	 * Constructor.
	 *
	 * @param tenant
	 *            The tenant/database id
	 * @param gazelleContext
	 *            The gazelle context
	 * @param servlet
	 *            The servlet
	 * @param servletRequest
	 *            The servlet request (will contain the parameters)
	 */
	public QuickKeyCreator(String tenant, GazelleContext gazelleContext, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(tenant, gazelleContext, servlet, servletRequest);
	}

	/**
	 * Setup the creation.
	 *
	 * @param session
	 *            The session
	 * @param transactionTag
	 *            The transaction tag
	 *
	 * @throws GazelleException
	 */
	@Override
	public void setupCreate(Session session, String transactionTag) throws GazelleException {
		// Item ID (to get TblItem)
		int itemId = Integer.parseInt(servletRequest.getParameter("itemid"));

		// parseInt throws NumberFormatException when priority or itemid is missing or not a whole
		// number.
		priority = Integer.parseInt(servletRequest.getParameter("priority"));
		// These strings get no default, unlike the note in the purchase creator, so an omitted
		// parameter is passed on as null.
		section = servletRequest.getParameter("section");
		color = servletRequest.getParameter("color");
		backgroundColor = servletRequest.getParameter("backgroundcolor");
		attributes = servletRequest.getParameter("attributes");

		// TblItem
		Filter readFilter = new IntegerFilter<Read.Field>(Read.Field.ITEM_ITEMID, IntegerFilter.Qualifier.EQUALS, itemId);
		Read<TblItem> readAction = new Read<TblItem>(Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK, readFilter);

		APIHelper.setupGazelleAction(readAction, tenant);

		ReadHandler<TblItem> readHandler = new ReadHandler<TblItem>();
		ReadResponse<TblItem> readResponse = readHandler.execute(readAction, gazelleContext, session, transactionTag);

		// Takes the first row of the equality read on item id; the quick key is built around this
		// loaded item rather than the bare id.
		tblItem = readResponse.getData().get(0);
	}

	/**
	 * Execute the creation.
	 *
	 * @throws GazelleException
	 */
	@Override
	public int doCreate() throws GazelleException {
		TblQuickKey tblQuickKey = new TblQuickKey(tblItem, section, priority, color, backgroundColor, attributes);

		// Create
		Create<TblQuickKey> createQuickKeyAction = new Create<TblQuickKey>(tblQuickKey);

		// Execute
		CreateResponse<TblQuickKey> createResponse = APIHelper.execute(createQuickKeyAction, servlet, servletRequest, tenant);

		// The id is read from the first row of the create response, which holds the entity as
		// saved.
		int quickKeyId = createResponse.getData().get(0).getQuickKeyId();

		return quickKeyId;
	}
}
