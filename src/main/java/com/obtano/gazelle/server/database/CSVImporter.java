package com.obtano.gazelle.server.database;

import au.com.bytecode.opencsv.CSVParser;

import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DatabaseHandler;
import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class CSVImporter
{
	static GazelleLogger			logger	= GazelleLoggerFactory.getLogger( CSVImporter.class );

	private static CSVImporter	INSTANCE		= null;
	private static final String	INIT			= "INIT";
	private static final String	ADJUSTMENT		= "ADJUSTMENT";
	private static final String	EMPTYREGEX		= "^,+$";

	private CSVImporter()
	{
	}

	public static CSVImporter getInstance()
	{
		if ( INSTANCE == null )
		{
			INSTANCE = new CSVImporter();
		}
		return INSTANCE;
	}

	public void importCustomer( File csv, GazelleContext gazelleContext, Session session, boolean update ) throws Exception
	{
		String methodName = "importCustomer";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		// Initialize Map Cache
		Map<String, TblCountry> tblCountryMap = new HashMap<String, TblCountry>();
		Map<String, TblCustomerGroup> tblCustomerGroupMap = new HashMap<String, TblCustomerGroup>();

		DateFormat df = new SimpleDateFormat( "dd MMM yyyy HH:mm" );

		Scanner fullScanner = null;
		try
		{
			try {
				Database dbAction = new Database(Database.DatabaseOperation.DISABLE_UNIQUE_CUSTOMER);
				dbAction.setDatabaseOperationParameterType(Database.DatabaseOperationParameterType.SQL);
				DatabaseHandler databaseHandler = new DatabaseHandler();
				databaseHandler.execute( dbAction, gazelleContext );
			} catch (Exception e) {
			}
			
			fullScanner = new Scanner( csv );
			if ( !fullScanner.hasNextLine() )
			{
				fullScanner.close();
				fullScanner = new Scanner( csv, "CP1252" );
			}

			// Skip first line
			fullScanner.nextLine();

			// Initialize Destination Collection
			ArrayList<TblCustomer> tblCustomers = new ArrayList<TblCustomer>();

			String line;

			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}

				try
				{

					CSVScanner csvScanner = new CSVScanner( line, gazelleContext );

					String id = "";
					if ( update ) id = csvScanner.next().trim();
					String email = csvScanner.next().trim();
					String membershipNo = csvScanner.next().trim();
					String salutation = csvScanner.next().trim();
					String firstName = csvScanner.next().trim();
					String lastName = csvScanner.next().trim();
					TblCountry tblCountry = null;

					// Look up country from cache, then db
					String country = csvScanner.next().trim();
					if ( !country.isEmpty() )
					{
						tblCountry = tblCountryMap.get( country );
						if ( tblCountry == null )
						{
							String queryString = new StringBuilder( "from TblCountry where name = '" ).append( country.replace( "'", "''" ) ).append( "'" ).toString();
							Query query = session.createQuery( queryString );
							List<TblCountry> list = query.list();
							if ( list.isEmpty() )
							{
								throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidCountry" ) ).append( country ).toString() );
							}
							else if ( list.size() != 1 )
							{
								logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "countryDuplicate" ) ).append( country ).toString() );
							}
							tblCountry = list.get( 0 );
							tblCountryMap.put( country, tblCountry );
						}
					}

					if ( email == null ) email = "";

					String password = csvScanner.next().trim();
					if ( !password.isEmpty() ) {
						MessageDigest md = MessageDigest.getInstance( "SHA-256" );
						md.update( password.getBytes( "UTF-8" ) ); // Change
																	// this to
																	// "UTF-16"
																	// if needed
						byte[] digest = md.digest();
						StringBuffer hexDigest = new StringBuffer();
						for ( int i = 0; i < digest.length; i++ )
						{
							hexDigest.append( Integer.toString( ( digest[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
						}
						password = hexDigest.toString();
					}
					String subscribe = csvScanner.next().trim();

					// Look up customer group from cache, then db
					String customerGroup = csvScanner.next().trim();
					TblCustomerGroup tblCustomerGroup = tblCustomerGroupMap.get( customerGroup );
					if ( tblCustomerGroup == null )
					{
						String queryString = new StringBuilder( "from TblCustomerGroup where name = '" ).append( customerGroup.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblCustomerGroup> list = query.list();
						if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "customergroupDuplicate" ) ).append( customerGroup )
									.toString() );
						}
						tblCustomerGroup = list.get( 0 );
						tblCustomerGroupMap.put( customerGroup, tblCustomerGroup );
					}

					String points = csvScanner.next().trim();
					String ic = csvScanner.next().trim();
					String handPhone = csvScanner.next().trim();
					String homePhone = csvScanner.next().trim();
					String gender = csvScanner.next().trim();
					String dateOfBirth = csvScanner.next().trim();
					String occupation = csvScanner.next().trim();
					String blockNumber = csvScanner.next().trim();
					String street = csvScanner.next().trim();
					String unitNumber = csvScanner.next().trim();
					String buildingName = csvScanner.next().trim();
					String postalCode = csvScanner.next().trim();
					String city = csvScanner.next().trim();
					String state = csvScanner.next().trim();
					String account = csvScanner.next().trim();
					String active = csvScanner.next().trim();
					String taxable = csvScanner.next().trim();
					String www = csvScanner.next().trim();

					// Create Model Object
					TblCustomer tblCustomer;
					if ( update )
					{
						// Find tblCustomer from db
						String queryString = new StringBuilder( "from TblCustomer where customerId = '" ).append( id.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblCustomer> list = query.list();
						if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( "Ignoring : " ).append( email ).toString() );
							continue;
						}
						else
						{
							// Clear from session so we can save to db
							tblCustomer = list.get( 0 );
							session.evict( tblCustomer );

							// Update fields
							tblCustomer.setTblCustomerGroup( tblCustomerGroup );
							tblCustomer.setFirstName( firstName );
							tblCustomer.setLastName( lastName );
							tblCustomer.setEmail( email );
							if ( !password.isEmpty() ) tblCustomer.setPassword( password );
							tblCustomer.setSubscribe( Boolean.parseBoolean( subscribe ) );
							tblCustomer.setPoints( new BigDecimal( points, NumberUtil.getMathContext() ) );
							tblCustomer.setAccount( new BigDecimal( account, NumberUtil.getMathContext() ) );
							tblCustomer.setActive( Boolean.parseBoolean( active ) );
							tblCustomer.setTaxable( Boolean.parseBoolean( taxable ) );
							tblCustomer.setWww( Boolean.parseBoolean( www ) );
						}
					}
					else
					{
						// Create new model object
						tblCustomer = new TblCustomer( tblCustomerGroup, firstName, lastName, email, password, Boolean.parseBoolean( subscribe ), new BigDecimal( points, NumberUtil.getMathContext() ),
								new BigDecimal( account, NumberUtil.getMathContext() ), Boolean.parseBoolean( active ), new Date(), Boolean.parseBoolean( www ), Boolean.parseBoolean( taxable ) );
					}

					tblCustomer.setMembershipNo( membershipNo );

					// Optional Attributes
					if ( tblCountry != null ) tblCustomer.setTblCountry( tblCountry );
					if ( !salutation.isEmpty() ) tblCustomer.setSalutation( salutation );
					if ( !ic.isEmpty() ) tblCustomer.setIc( ic );
					if ( !handPhone.isEmpty() ) tblCustomer.setHandPhone( handPhone );
					if ( !gender.isEmpty() )
					{
						if ( gender.equalsIgnoreCase( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "male" ) ) ) gender = "M";
						if ( gender.equalsIgnoreCase( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "female" ) ) ) gender = "F";
						if ( gender.equalsIgnoreCase( "M" ) || gender.equalsIgnoreCase( "F" ) ) tblCustomer.setGender( gender );
					}
					if ( !dateOfBirth.isEmpty() )
					{
						try
						{
							Date date = df.parse( dateOfBirth );
							tblCustomer.setDateOfBirth( date );
						}
						catch ( Exception e )
						{
						}
					}
					if ( !occupation.isEmpty() ) tblCustomer.setOccupation( occupation );
					if ( !blockNumber.isEmpty() ) tblCustomer.setBlockNumber( blockNumber );
					if ( !street.isEmpty() ) tblCustomer.setStreet( street );
					if ( !unitNumber.isEmpty() ) tblCustomer.setUnitNumber( unitNumber );
					if ( !buildingName.isEmpty() ) tblCustomer.setBuildingName( buildingName );
					if ( !postalCode.isEmpty() ) tblCustomer.setPostalCode( postalCode );
					if ( !homePhone.isEmpty() ) tblCustomer.setHomePhone( homePhone );
					if ( !city.isEmpty() ) tblCustomer.setCity( city );
					if ( !state.isEmpty() ) tblCustomer.setState( state );

					// Add Model Object to Collection
					tblCustomers.add( tblCustomer );
					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "customer" ) ).append( line ).toString() );

				}
				catch ( Exception e )
				{
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			if ( update )
			{
				UpdateHandler<TblCustomer> handler = new UpdateHandler<TblCustomer>();
				handler.setPostEvent( false );
				Update<TblCustomer> action = new Update<TblCustomer>( tblCustomers );
				handler.execute( action, gazelleContext, session, "updateCustomer" );
			}
			else
			{
				CreateHandler<TblCustomer> handler = new CreateHandler<TblCustomer>();
				handler.setPostEvent( false );
				Create<TblCustomer> action = new Create<TblCustomer>( tblCustomers );
				handler.execute( action, gazelleContext, session, "importCustomer" );
			}
		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}

		logger.exitMethod( methodName );
	}

	public void importStock( File csv, GazelleContext gazelleContext, Session session, boolean update ) throws Exception
	{
		String methodName = "importStock";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		// Initialize Working Variables
		List<String> seenIds = new ArrayList<String>();
		boolean disableItemCache = true;
		Date purchaseDate = new Date( 100, 0, 1 );
		TblSupplier stockAdjustmentSupplier = null;

		// Initialize Item Variables
		ArrayList<TblBranch> tblBranchs = new ArrayList<TblBranch>();
		ArrayList<TblPurchaseItem> tblPurchaseItems = new ArrayList<TblPurchaseItem>();

		// Initialize Map Cache
		Map<String, TblItem> tblItemMap = new HashMap<String, TblItem>();
		Map<String, TblBranch> tblBranchMap = new HashMap<String, TblBranch>();
		Map<String, TblTaxCode> tblTaxCodeMap = new HashMap<String, TblTaxCode>();

		Scanner fullScanner = null;
		try
		{

			// Get stock adjustment supplier
			String queryStringSupplier = "from TblSupplier where name = '(Stock Adjustment)'";
			Query supplierQuery = session.createQuery( queryStringSupplier );
			List<TblSupplier> supplierList = supplierQuery.list();
			if ( !supplierList.isEmpty() )
			{
				stockAdjustmentSupplier = supplierList.get( 0 );
			}

			fullScanner = new Scanner( csv );

			// Skip first line
			fullScanner.nextLine();

			String line;

			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}

				try
				{
					CSVScanner csvScanner = new CSVScanner( line, gazelleContext );

					// Get and parse fields
					String itemId = "";
					int idInt = -1;
					if ( update )
					{
						itemId = csvScanner.next().trim();
						idInt = Integer.parseInt( itemId );
						csvScanner.next();
					}

					String barcode = csvScanner.next().trim();
					String branch = csvScanner.next().trim();

					// Verify the item ID is not already present
					if ( update )
					{
						if ( seenIds.contains( itemId + "\u0000" + branch ) )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "duplicateBarcode" ) ).append( barcode ).toString() );
							continue;
						}
						seenIds.add( itemId + "\u0000" + branch );
					}
					else
					{
						if ( seenIds.contains( barcode + "\u0000" + branch ) )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "duplicateBarcode" ) ).append( barcode ).toString() );
							continue;
						}
						seenIds.add( barcode + "\u0000" + branch );
					}

					// Get Branch
					TblBranch tblBranch = tblBranchMap.get( branch );
					if ( tblBranch == null )
					{
						String queryString = new StringBuilder( "from TblBranch where name = '" ).append( branch.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblBranch> list = query.list();
						if ( list.isEmpty() )
						{
							throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidBranch" ) ).append( branch ).toString() );
						}
						else if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "branchDuplicate" ) ).append( branch ).toString() );
						}
						tblBranch = list.get( 0 );

						if ( disableItemCache )
						{
							tblBranchMap.put( branch, tblBranch );
						}
					}

					// Get Item
					TblItem tblItem = null;

					if ( update )
					{
						tblItem = tblItemMap.get( itemId );
					}
					else
					{
						tblItem = tblItemMap.get( barcode );
					}

					if ( tblItem != null )
					{
						Session itemSession = null;
						Transaction tx = null;
						try
						{
							// Start Hibernate session
							String transactionTag = CRUDHelper.generateTransactionTag();
							itemSession = HibernateContext.getSessionFactory( gazelleContext.getTenant() ).openSession( new HibernateInterceptor( gazelleContext, transactionTag ) );
							tx = itemSession.beginTransaction();

							String queryString = "";
							if ( update )
							{
								queryString = new StringBuilder( "from TblItem where itemId = " ).append( idInt ).toString();
							}
							else
							{
								queryString = new StringBuilder( "from TblItem where barcode = '" ).append( barcode.replace( "'", "''" ) ).append( "'" ).toString();
							}
							Query query = itemSession.createQuery( queryString );

							List<TblItem> list = query.list();
							if ( list.isEmpty() )
							{
								throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidItem" ) ).append( barcode ).toString() );
							}
							else if ( list.size() != 1 )
							{
								logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "itemDuplicate" ) ).append( barcode ).toString() );
							}

							tblItem = list.get( 0 );

							// Load the supplier and its branches before the session closes
							TblSupplier tblSupplier = tblItem.getTblBrandTblSupplier().getTblSupplier();
							tblSupplier.getName();
							for ( TblBranch supplierBranch : tblSupplier.getTblBranchs() )
							{
								supplierBranch.getCode();
							}
							
							if ( update )
							{
								tblItemMap.put( itemId, tblItem );
							}
							else
							{
								tblItemMap.put( barcode, tblItem );
							}

							tx.commit();
							itemSession.close();
						}
						catch ( Exception e )
						{
							// rollback the transaction
							try
							{
								if ( tx != null )
								{
									tx.rollback();
								}
							}
							catch ( Exception exprb )
							{
								logger.exception( methodName, exprb );
							}

							// close Hibernate session
							try
							{
								if ( itemSession != null )
								{
									itemSession.close();
								}
							}
							catch ( Exception expc )
							{
								logger.exception( methodName, expc );
							}

							// GazelleExceptions are rethrown as they are
							if ( e instanceof GazelleException )
							{
								throw (GazelleException) e;
							}
							throw new GazelleException( e );
						}
					}
					else
					{
						String queryString = "";
						if ( update )
						{
							queryString = new StringBuilder( "from TblItem where itemId = " ).append( idInt ).toString();
						}
						else
						{
							queryString = new StringBuilder( "from TblItem where barcode = '" ).append( barcode.replace( "'", "''" ) ).append( "'" ).toString();
						}
						Query query = session.createQuery( queryString );
						List<TblItem> list = query.list();
						if ( list.isEmpty() )
						{
							throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidItem" ) ).append( barcode ).toString() );
						}
						else if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "itemDuplicate" ) ).append( barcode ).toString() );
						}
						tblItem = list.get( 0 );
						if ( update )
						{
							tblItemMap.put( itemId, tblItem );
						}
						else
						{
							tblItemMap.put( barcode, tblItem );
						}
					}

					int quantityInt = 0;

					String quantity = csvScanner.next().trim();
					if ( !quantity.isEmpty() )
					{
						try
						{
							quantityInt = Integer.parseInt( quantity );
						}
						catch ( Exception e )
						{
							// Decimal quantities are truncated
							double quantityDbl = Double.parseDouble( quantity );
							quantityInt = (int) quantityDbl;
						}
					}

					BigDecimal sellingPriceBD;
					String sellingPrice = csvScanner.next().trim();
					if ( sellingPrice.isEmpty() )
					{
						BigDecimal localSellingPriceBD = tblItem.getBaseSellingPrice();
						localSellingPriceBD = localSellingPriceBD.multiply( new BigDecimal( tblBranch.getTblCountry().getExchangeRate(), NumberUtil.getMathContext() ), NumberUtil.getMathContext() );
						sellingPriceBD = localSellingPriceBD;
					}
					else
					{
						sellingPriceBD = new BigDecimal( sellingPrice, NumberUtil.getMathContext() );
					}

					int minQuantityInt = 0;
					String minQuantity = csvScanner.next().trim();
					if ( !minQuantity.isEmpty() )
					{
						minQuantityInt = Integer.parseInt( minQuantity );
					}

					// Do not import negative quantity
					if ( !update )
					{
						if ( quantityInt < 0 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "quantityLessThanZeroSkipping" ) ).append( line ).toString() );
							continue;
						}
					}

					// Get Tax Code, defaults to null
					TblTaxCode tblTaxCode = null;
					if ( csvScanner.hasNext() )
					{
						String taxCode = csvScanner.next().trim();

						if ( !taxCode.isEmpty() )
						{
							tblTaxCode = tblTaxCodeMap.get( taxCode );
							if ( tblTaxCode == null )
							{
								String queryString = new StringBuilder( "from TblTaxCode where name = '" ).append( taxCode.replace( "'", "''" ) ).append( "'" ).toString();
								Query query = session.createQuery( queryString );
								List<TblTaxCode> list = query.list();
								if ( list.isEmpty() )
								{
									throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidTaxCode" ) ).append( taxCode ).toString() );
								}
								else if ( list.size() != 1 )
								{
									logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "taxCodeDuplicate" ) ).append( taxCode ).toString() );
								}
								tblTaxCode = list.get( 0 );
								tblTaxCodeMap.put( taxCode, tblTaxCode );
							}
						}
					}

					// Save changes
					Update<TblItem> updateAction = new Update<TblItem>( tblItem );
					if ( update )
					{
						TblStock tblStock = null;
						for ( TblStock candidateStock : tblItem.getTblStocks() )
						{
							if ( candidateStock.getTblBranch().equals( tblBranch ) )
							{
								tblStock = candidateStock;
								break;
							}
						}

						if ( tblStock == null )
						{
							logger.warn( methodName, new StringBuilder( "Ignoring : " ).append( barcode ).append( ", " ).append( tblBranch.getCode() ).toString() );
							continue;
						}

						quantityInt -= tblStock.getQuantity();

						// Ignore if no change
						if ( quantityInt == 0 && tblStock.getMinimumQty() == minQuantityInt && NumberUtil.bigDecimalEquals( sellingPriceBD, tblStock.getSellingPrice() )
								&& ( ( tblStock.getTblTaxCode() == null && tblTaxCode == null ) || ( tblStock.getTblTaxCode() != null && tblStock.getTblTaxCode().equals( tblTaxCode ) ) ) )
						{
							logger.debug( methodName, new StringBuilder( "No Change, Ignoring : " ).append( barcode ).append( ", " ).append( tblBranch.getCode() ).toString() );
							continue;
						}

						// Clear tblStock to save to db
						session.evict( tblStock );

						// Update Fields
						tblStock.setMinimumQty( minQuantityInt );
						tblStock.setSellingPrice( sellingPriceBD );
						tblStock.setTblTaxCode( tblTaxCode );

						Update<TblStock> stockAction = new Update<TblStock>( tblStock );
						updateAction.addUpdate( stockAction );
					}
					else
					{
						TblStock tblStock = new TblStock( tblBranch, tblItem, 0, sellingPriceBD, minQuantityInt );
						tblStock.setTblTaxCode( tblTaxCode );
						Create<TblStock> stockAction = new Create<TblStock>( tblStock );
						updateAction.addCreate( stockAction );
					}
					UpdateHandler<TblItem> itemHandler = new UpdateHandler<TblItem>();
					itemHandler.setPostEvent( false );
					itemHandler.execute( updateAction, gazelleContext );

					BigDecimal unitCostBD = ItemUtil.getCostPrice( tblItem, tblBranch, gazelleContext );

					if ( quantityInt != 0 )
					{
						// Create item purchase
						TblPurchaseItem tblPurchaseItem = new TblPurchaseItem( null, tblItem, unitCostBD, quantityInt, BigDecimal.ZERO );

						tblPurchaseItems.add( tblPurchaseItem );
						tblBranchs.add( tblBranch );
					}

					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "tblstock" ) ).append( line ).toString() );
				}
				catch ( Exception e )
				{
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			// Create the purchase logs
			Date today = new Date();
			for ( int y = 0; y < tblPurchaseItems.size(); y++ )
			{
				String invoiceNo = ( ( update ) ? ADJUSTMENT : INIT );
				Date invoiceDate = ( ( update ) ? today : purchaseDate );
				TblBranch tblBranch = tblBranchs.get( y );
				TblPurchaseItem tblPurchaseItem = tblPurchaseItems.get( y );

				// Calculate line cost
				BigDecimal lineCost = tblPurchaseItem.getUnitCost().multiply( new BigDecimal( tblPurchaseItem.getQuantity() ), NumberUtil.getMathContext() );

				// Create a new Purchase
				TblPurchase tblPurchase = new TblPurchase( gazelleContext.getTblStaff(), stockAdjustmentSupplier, tblBranch, invoiceNo, invoiceDate, lineCost, BigDecimal.ZERO, true, BigDecimal.ZERO,
						BigDecimal.ZERO, BigDecimal.ZERO, tblBranch.getTblCountry().getExchangeRate() );

				CreateHandler<TblPurchase> purchaseHandler = new CreateHandler<TblPurchase>();
				purchaseHandler.setPostEvent( false );
				Create<TblPurchase> purchaseAction = new Create<TblPurchase>( tblPurchase );

				// Update relationships
				tblPurchaseItem.setTblPurchase( tblPurchase );

				// Add to purchases
				Create<TblPurchaseItem> purchaseItemAction = new Create<TblPurchaseItem>( tblPurchaseItem );
				purchaseAction.addCreate( purchaseItemAction );
				purchaseHandler.execute( purchaseAction, gazelleContext );
			}

		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
		logger.exitMethod( methodName );
	}

	public void importBrand( File csv, GazelleContext gazelleContext, Session session ) throws Exception
	{
		String methodName = "importBrand";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		Scanner fullScanner = null;
		try
		{
			fullScanner = new Scanner( csv );

			// Skip first line
			fullScanner.nextLine();

			// Initialize Destination Collection
			ArrayList<TblBrand> tblBrands = new ArrayList<TblBrand>();

			String line;
			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				try
				{
					// Ignore empty line and skip empty spreadsheet lines
					if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
					{
						continue;
					}

					CSVScanner csvScanner = new CSVScanner( line, gazelleContext );

					// Get and parse fields
					String name = csvScanner.next().trim();
					String code = "";

					TblBrand tblBrand = new TblBrand( name, code );
					tblBrands.add( tblBrand );
					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brand" ) ).append( name ).toString() );

				}
				catch ( Exception e )
				{
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			CreateHandler<TblBrand> handler = new CreateHandler<TblBrand>();
			handler.setPostEvent( false );
			Create<TblBrand> action = new Create<TblBrand>( tblBrands );
			handler.execute( action, gazelleContext, session, "importBrand" );

		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
		logger.exitMethod( methodName );
	}

	public void importBrandSupplier( File csv, GazelleContext gazelleContext, Session session ) throws Exception
	{
		String methodName = "importBrandSupplier";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		// Initialize Map Cache
		Map<String, TblBrand> tblBrandMap = new HashMap<String, TblBrand>();
		Map<String, TblSupplier> tblSupplierMap = new HashMap<String, TblSupplier>();

		Scanner fullScanner = null;
		try
		{
			fullScanner = new Scanner( csv );

			// Skip first line
			fullScanner.nextLine();

			// Initialize Destination Collection
			ArrayList<TblBrandTblSupplier> tblBrandTblSuppliers = new ArrayList<TblBrandTblSupplier>();

			String line;

			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}

				CSVScanner csvScanner = new CSVScanner( line, gazelleContext );

				// Get and parse fields
				String brand = csvScanner.next().trim();

				TblBrand tblBrand = tblBrandMap.get( brand );
				if ( tblBrand == null )
				{
					String queryString = new StringBuilder( "from TblBrand where name = '" ).append( brand.replace( "'", "''" ) ).append( "'" ).toString();
					Query query = session.createQuery( queryString );
					List<TblBrand> list = query.list();
					if ( list.isEmpty() )
					{
						throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidBrand" ) ).append( brand ).toString() );
					}
					else if ( list.size() != 1 )
					{
						logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandDuplicate" ) ).append( brand ).toString() );
					}
					tblBrand = list.get( 0 );
					tblBrandMap.put( brand, tblBrand );
				}

				String supplier = csvScanner.next().trim();

				TblSupplier tblSupplier = tblSupplierMap.get( supplier );
				if ( tblSupplier == null )
				{
					String queryString = new StringBuilder( "from TblSupplier where name = '" ).append( supplier.replace( "'", "''" ) ).append( "'" ).toString();
					Query query = session.createQuery( queryString );
					List<TblSupplier> list = query.list();
					if ( list.isEmpty() )
					{
						throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidSupplier" ) ).append( supplier ).toString() );
					}
					else if ( list.size() != 1 )
					{
						logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "supplierDuplicate" ) ).append( supplier ).toString() );
					}
					tblSupplier = list.get( 0 );
					tblSupplierMap.put( supplier, tblSupplier );
				}

				TblBrandTblSupplier tblBrandTblSupplier = new TblBrandTblSupplier( tblSupplier, tblBrand, 0.0 );
				tblBrandTblSuppliers.add( tblBrandTblSupplier );
				logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandsupplier" ) ).append( "(" ).append( brand ).append( ", " )
						.append( supplier ).append( ")" ).toString() );
			}

			CreateHandler<TblBrandTblSupplier> handler = new CreateHandler<TblBrandTblSupplier>();
			handler.setPostEvent( false );
			Create<TblBrandTblSupplier> action = new Create<TblBrandTblSupplier>( tblBrandTblSuppliers );
			handler.execute( action, gazelleContext, session, "importBrandSupplier" );
		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
		logger.exitMethod( methodName );
	}

	public void importClass( File csv, GazelleContext gazelleContext, Session session ) throws Exception
	{
		String methodName = "importClass";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		// Initialize Map Cache
		Map<String, TblClass> tblClassMap = new HashMap<String, TblClass>();

		Scanner fullScanner = null;
		try
		{
			fullScanner = new Scanner( csv );

			// Skip first line
			fullScanner.nextLine();

			// Initialize Destination Collection
			ArrayList<TblClass> tblClasses = new ArrayList<TblClass>();

			String line;

			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}

				try
				{

					CSVScanner csvScanner = new CSVScanner( line, gazelleContext );

					// Get and parse fields
					String name = csvScanner.next().trim();

					String parent = csvScanner.next().trim();
					TblClass tblClass = tblClassMap.get( parent );
					if ( tblClass == null )
					{
						String queryString = new StringBuilder( "from TblClass where name = '" ).append( parent.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblClass> list = query.list();
						if ( list.isEmpty() )
						{
							throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidClass" ) ).append( parent ).toString() );
						}
						else if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "classDuplicate" ) ).append( parent ).toString() );
						}
						tblClass = list.get( 0 );
						tblClassMap.put( parent, tblClass );
					}

					String code = "";

					// Create model object
					TblClass tblClass_ = new TblClass( name, code );
					tblClass_.setTblClass( tblClass );

					// Add to collection
					tblClasses.add( tblClass_ );
					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "class_" ) ).append( name ).toString() );
				}
				catch ( Exception e )
				{
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			CreateHandler<TblClass> handler = new CreateHandler<TblClass>();
			handler.setPostEvent( false );
			Create<TblClass> action = new Create<TblClass>( tblClasses );
			handler.execute( action, gazelleContext, session, "importClass" );
		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
		logger.exitMethod( methodName );
	}

	public void importSupplier( File csv, GazelleContext gazelleContext, Session session, boolean update ) throws Exception
	{
		String methodName = "importSupplier";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		// Initialize Cache
		Map<String, TblCountry> tblCountryMap = new HashMap<String, TblCountry>();
		Map<String, TblTaxCode> tblTaxCodeMap = new HashMap<String, TblTaxCode>();

		String currentSupplier = "";

		Scanner fullScanner = null;
		try
		{
			fullScanner = new Scanner( csv );

			// Skip first line
			fullScanner.nextLine();

			// Initialize Collections
			ArrayList<TblSupplier> tblSuppliers = new ArrayList<TblSupplier>();
			
			String line;
			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}

				try
				{

					CSVScanner csvScanner = new CSVScanner( line, gazelleContext );

					// Get and parse fields

					String id = "";
					if ( update ) id = csvScanner.next().trim();

					String name = csvScanner.next().trim();
					currentSupplier = name;

					String address = csvScanner.next().trim();

					String officePhone = csvScanner.next().trim();
					String country = csvScanner.next().trim();
					TblCountry tblCountry = tblCountryMap.get( country );
					if ( tblCountry == null )
					{
						String queryString = new StringBuilder( "from TblCountry where name = '" ).append( country.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblCountry> list = query.list();
						if ( list.isEmpty() )
						{
							throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidCountry" ) ).append( country ).toString() );
						}
						else if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "countryDuplicate" ) ).append( country ).toString() );
						}
						tblCountry = list.get( 0 );
						tblCountryMap.put( country, tblCountry );
					}

					String taxCode = csvScanner.next().trim();
					TblTaxCode tblTaxCode = tblTaxCodeMap.get( taxCode );
					if ( ( tblTaxCode == null ) && !taxCode.isEmpty() )
					{
						String queryString = new StringBuilder( "from TblTaxCode where name = '" ).append( taxCode.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblTaxCode> list = query.list();
						if ( list.isEmpty() )
						{
							throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidTaxCode" ) ).append( taxCode ).toString() );
						}
						else if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "taxCodeDuplicate" ) ).append( taxCode ).toString() );
						}
						tblTaxCode = list.get( 0 );
						tblTaxCodeMap.put( taxCode, tblTaxCode );
					}

					double taxPercent = 0.0;
					double discountPercent = 0.0;
					double discountAddPercent = 0.0;
					double discountEtcPercent = 0.0;

					// Create Model Object
					TblSupplier tblSupplier;
					if ( update )
					{
						String queryString = new StringBuilder( "from TblSupplier where supplierId = '" ).append( id.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblSupplier> list = query.list();
						if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( "Ignoring : " ).append( name ).toString() );
							continue;
						}
						else
						{
							tblSupplier = list.get( 0 );

							// Remove from session so we can save to db
							session.evict( tblSupplier );

							tblSupplier.setName( name );
							tblSupplier.setTblCountry( tblCountry );
							tblSupplier.setDiscountPercent( discountPercent );
							tblSupplier.setDiscountAddPercent( discountAddPercent );
							tblSupplier.setDiscountEtcPercent( discountEtcPercent );
							tblSupplier.setTaxPercent( taxPercent );

							if ( csvScanner.hasNext() )
							{
								String email = csvScanner.next().trim();
								String website = csvScanner.next().trim();
								String contactPerson = csvScanner.next().trim();
								String handPhone = csvScanner.next().trim();
								String remarks = csvScanner.next().trim();

								tblSupplier.setEmail( email );
								tblSupplier.setWebsite( website );
								tblSupplier.setContactPerson( contactPerson );
								tblSupplier.setHandPhone( handPhone );
								tblSupplier.setRemarks( remarks );
							}
						}
					}
					else
					{
						tblSupplier = new TblSupplier( tblCountry, name, discountPercent, discountAddPercent, discountEtcPercent, taxPercent );
					}
					tblSupplier.setOfficePhone( officePhone );
					tblSupplier.setAddress( address );
					tblSupplier.setTblTaxCode( tblTaxCode );

					// Add Model Object to Collection
					tblSuppliers.add( tblSupplier );
					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "supplier" ) ).append( name ).toString() );

				}
				catch ( Exception e )
				{
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			if ( update )
			{
				UpdateHandler<TblSupplier> handler = new UpdateHandler<TblSupplier>();
				handler.setPostEvent( false );
				Update<TblSupplier> action = new Update<TblSupplier>( tblSuppliers );
				handler.execute( action, gazelleContext, session, "updateSupplier" );
			}
			else
			{
				CreateHandler<TblSupplier> handler = new CreateHandler<TblSupplier>();
				handler.setPostEvent( false );
				Create<TblSupplier> action = new Create<TblSupplier>( tblSuppliers );
				handler.execute( action, gazelleContext, session, "importSupplier" );
			}
		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
		logger.exitMethod( methodName );
	}

	public void importItem( File csv, GazelleContext gazelleContext, Session session, boolean update ) throws Exception
	{
		String methodName = "importItem";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		String currentItem = "";
		String currentBarcode = "";
		List<String> barcodes = new ArrayList<String>();

		// Initialize Cache
		Map<String, TblBrand> tblBrandMap = new HashMap<String, TblBrand>();
		Map<String, TblSupplier> tblSupplierMap = new HashMap<String, TblSupplier>();
		Map<String, TblClass> tblClassMap = new HashMap<String, TblClass>();
		Map<String, TblItem> tblItemMap = new HashMap<String, TblItem>();
		Map<BrandSupplier, TblBrandTblSupplier> tblBrandTblSupplierMap = new HashMap<BrandSupplier, TblBrandTblSupplier>();

		Scanner fullScanner = null;
		try
		{
			fullScanner = new Scanner( csv );

			if ( !fullScanner.hasNextLine() )
			{
				fullScanner.close();
				fullScanner = new Scanner( csv, "CP1252" );
			}

			// Skip first line
			fullScanner.nextLine();

			// Initialize Collections
			ArrayList<TblItem> tblItems = new ArrayList<TblItem>();

			String line;

			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}

				try
				{

					CSVScanner csvScanner = new CSVScanner( line.trim(), gazelleContext );

					String id = "";
					if ( update ) id = csvScanner.next().trim();
					String barcode = csvScanner.next().trim();
					String name = csvScanner.next().trim();
					currentItem = name;
					currentBarcode = barcode;
					// Check barcode is unique
					if ( barcodes.contains( barcode ) )
					{
						logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "duplicateBarcode" ) ).append( barcode ).toString() );
						continue;
					}
					barcodes.add( barcode );

					String description = csvScanner.next().trim();
					String sellingMarkupPercent = csvScanner.next().trim();
					String baseSellingPrice = csvScanner.next().trim();

					// Get Brand and Supplier
					String brand = csvScanner.next().trim();
					String supplier = csvScanner.next().trim();
					BrandSupplier brandSupplier = new BrandSupplier( brand, supplier );

					TblBrandTblSupplier tblBrandTblSupplier = tblBrandTblSupplierMap.get( brandSupplier );
					if ( tblBrandTblSupplier == null )
					{
						// Check if this brand and supplier combination exists
						Criteria query = session.createCriteria( TblBrandTblSupplier.class, "brandSupplier" ).createAlias( "brandSupplier.tblBrand", "brand", 1 )
								.createAlias( "brandSupplier.tblSupplier", "supplier", 1 );

						Criterion filter = Restrictions.and( Restrictions.eq( "brand.name", brand ), Restrictions.eq( "supplier.name", supplier ) );
						query = query.add( filter );
						List<TblBrandTblSupplier> list = query.list();

						if ( list.isEmpty() )
						{
							TblBrand tblBrand = tblBrandMap.get( brand );
							if ( tblBrand == null )
							{
								String queryString = new StringBuilder( "from TblBrand where name = '" ).append( brand.replace( "'", "''" ) ).append( "'" ).toString();
								Query brandQuery = session.createQuery( queryString );
								List<TblBrand> brandList = brandQuery.list();
								if ( brandList.isEmpty() )
								{
									throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidBrand" ) ).append( brand ).toString() );
								}
								else if ( brandList.size() != 1 )
								{
									logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandDuplicate" ) ).append( brand ).toString() );
								}
								tblBrand = brandList.get( 0 );
								tblBrandMap.put( brand, tblBrand );
							}
							TblSupplier tblSupplier = tblSupplierMap.get( supplier );
							if ( tblSupplier == null )
							{
								String queryString = new StringBuilder( "from TblSupplier where name = '" ).append( supplier.replace( "'", "''" ) ).append( "'" ).toString();
								Query supplierQuery = session.createQuery( queryString );
								List<TblSupplier> supplierList = supplierQuery.list();
								if ( supplierList.isEmpty() )
								{
									throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidSupplier" ) ).append( supplier )
											.toString() );
								}
								else if ( supplierList.size() != 1 )
								{
									logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "supplierDuplicate" ) ).append( supplier )
											.toString() );
								}
								tblSupplier = supplierList.get( 0 );
								tblSupplierMap.put( supplier, tblSupplier );
							}
							tblBrandTblSupplier = new TblBrandTblSupplier( tblSupplier, tblBrand, 0.0 );
							logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandsupplier" ) ).append( "(" ).append( brand )
									.append( ", " ).append( supplier ).append( ")" ).toString() );

							CreateHandler<TblBrandTblSupplier> handler = new CreateHandler<TblBrandTblSupplier>();
							handler.setPostEvent( false );
							Create<TblBrandTblSupplier> action = new Create<TblBrandTblSupplier>( tblBrandTblSupplier );
							tblBrandTblSupplier = (TblBrandTblSupplier) handler.execute( action, gazelleContext, session, "importBrandSupplier" ).getData().get( 0 );
						}
						else
						{
							if ( list.size() > 1 )
							{
								logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandsupplierDuplicate" ) ).append( brand ).append( ", " )
										.append( supplier ).toString() );
							}
							tblBrandTblSupplier = list.get( 0 );
						}
						tblBrandTblSupplierMap.put( brandSupplier, tblBrandTblSupplier );
					}

					// Look up class from cache, then db
					String class_ = csvScanner.next().trim();
					TblClass tblClass = tblClassMap.get( class_ );
					if ( tblClass == null )
					{
						String queryString = new StringBuilder( "from TblClass where name = '" ).append( class_.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblClass> list = query.list();
						if ( list.isEmpty() )
						{
							throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "invalidClass" ) ).append( class_ ).toString() );
						}
						else if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "classDuplicate" ) ).append( class_ ).toString() );
						}
						tblClass = list.get( 0 );
						tblClassMap.put( class_, tblClass );
					}

					String baseCostPrice = csvScanner.next().trim();

					String runningQtySum = csvScanner.next().trim();
					String runningUnitCostSum = csvScanner.next().trim();

					String service = csvScanner.next().trim();
					String supplierService = csvScanner.next().trim();
					String mass = csvScanner.next().trim();
					String volume = csvScanner.next().trim();
					String showWWW = csvScanner.next().trim();
					String image = csvScanner.next().trim();
					String taxable = csvScanner.next().trim();
					String active = csvScanner.next().trim();
					String trackProfit = csvScanner.next().trim();

					// Unparseable running sums are left as null
					Integer runningQtySumInt = null;
					if ( !runningQtySum.isEmpty() )
					{
						try
						{
							runningQtySumInt = Integer.parseInt( runningQtySum );
						}
						catch ( Exception e )
						{
						}
					}
					BigDecimal runningUnitCostSumBD = null;
					if ( !runningUnitCostSum.isEmpty() )
					{
						try
						{
							runningUnitCostSumBD = new BigDecimal( runningUnitCostSum );
						}
						catch ( Exception e )
						{
						}
					}

					// Create model object
					TblItem tblItem;
					if ( update )
					{
						// Find item in the database
						String queryString = new StringBuilder( "from TblItem where itemId = '" ).append( id.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblItem> list = query.list();
						if ( list.size() != 1 )
						{
							logger.warn( methodName, new StringBuilder( "Ignoring : " ).append( barcode ).toString() );
							continue;
						}
						else
						{
							tblItem = list.get( 0 );

							// A quantity of -99999 means: total the stock quantities and scale the unit cost by it
							if ( runningQtySumInt != null && runningQtySumInt == -99999 && runningUnitCostSumBD != null )
							{
								runningQtySumInt = 0;
								for ( TblStock tblStock : tblItem.getTblStocks() )
								{
									runningQtySumInt += tblStock.getQuantity();
								}

								runningUnitCostSumBD = ( runningUnitCostSumBD.multiply( new BigDecimal( runningQtySumInt ) ) ).setScale( 2, RoundingMode.HALF_UP );
							}

							// Clear from session so we can save to db
							session.evict( tblItem );

							// Update fields
							tblItem.setBarcode( barcode );
							tblItem.setName( name );
							tblItem.setTblClass( tblClass );
							tblItem.setTblBrandTblSupplier( tblBrandTblSupplier );
							tblItem.setDescription( description );
							tblItem.setSellingMarkupPercent( Double.parseDouble( sellingMarkupPercent ) );
							tblItem.setBaseSellingPrice( new BigDecimal( baseSellingPrice, NumberUtil.getMathContext() ) );
							tblItem.setActive( Boolean.parseBoolean( active ) );
							tblItem.setBaseCostPrice( new BigDecimal( baseCostPrice, NumberUtil.getMathContext() ) );
							tblItem.setMass( Double.parseDouble( mass ) );
							tblItem.setVolume( Double.parseDouble( volume ) );
							tblItem.setShowWww( Boolean.parseBoolean( showWWW ) );
							tblItem.setTaxable( Boolean.parseBoolean( taxable ) );
							tblItem.setTrackProfit( Boolean.parseBoolean( trackProfit ) );

							if ( runningQtySumInt != null ) tblItem.setRunningQtySum( runningQtySumInt + "" );
							if ( runningUnitCostSumBD != null ) tblItem.setRunningUnitCostSum( runningUnitCostSumBD.toPlainString() );
						}
					}
					else
					{
						// Create new model object
						if ( runningQtySumInt == null ) runningQtySumInt = 0;

						if ( runningUnitCostSumBD == null ) runningUnitCostSumBD = BigDecimal.ZERO;

						tblItem = new TblItem( tblClass, tblBrandTblSupplier, name, barcode, description, runningQtySumInt + "", runningUnitCostSumBD.toPlainString(),
								Double.parseDouble( sellingMarkupPercent ), new BigDecimal( baseSellingPrice, NumberUtil.getMathContext() ), Boolean.parseBoolean( active ), new BigDecimal(
										baseCostPrice, NumberUtil.getMathContext() ), Boolean.parseBoolean( service ), new Date(), Double.parseDouble( mass ),
								Double.parseDouble( volume ), Boolean.parseBoolean( showWWW ), Boolean.parseBoolean( taxable ), Boolean.parseBoolean( supplierService ),
								Boolean.parseBoolean( trackProfit ), false );
					}

					tblItem.setImage( image );

					// Check for Variations:
					if ( ( !runningQtySum.isEmpty() ) && csvScanner.hasNext() )
					{
						String hasVariations = csvScanner.next().trim();
						String variationAttributes = csvScanner.next().trim();
						String parentBarcode = csvScanner.next().trim();
						String itemAttributes = csvScanner.next().trim();

						if ( Boolean.parseBoolean( hasVariations ) )
						{
							// Keep the item
							tblItem.setHasVariations( true );
							tblItem.setVariationAttributes( ItemUtil.getActualFromSimpleItemAttributeString( variationAttributes ) );

							// Cache it
							tblItemMap.put( tblItem.getBarcode(), tblItem );
						}
						else if ( !parentBarcode.isEmpty() )
						{
							// Find parent item
							TblItem variationGroup = tblItemMap.get( parentBarcode );
							if ( variationGroup == null )
							{
								if ( !update )
								{
									// The parent has to be above the variation
									continue;
								}
							}
							else
							{
								// If our name is blank, or is same as parent
								if ( name.isEmpty() || name.equalsIgnoreCase( variationGroup.getName() ) )
								{
									String variationName = ItemUtil.getItemVariationName( variationGroup, ItemUtil.getActualFromSimpleItemAttributeString( itemAttributes ) );
									tblItem.setName( variationName );
								}
								tblItem.setTblItem( variationGroup );
							}

							tblItem.setItemAttributes( ItemUtil.getActualFromSimpleItemAttributeString( itemAttributes ) );
						}
					}

					// Add Model Object to Collection
					tblItems.add( tblItem );
					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "item" ) ).append( barcode ).toString() );

				}
				catch ( Exception e )
				{
					logger.exception( methodName, e );
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			if ( update )
			{
				UpdateHandler<TblItem> handler = new UpdateHandler<TblItem>();
				handler.setPostEvent( false );
				Update<TblItem> action = new Update<TblItem>( tblItems );
				handler.execute( action, gazelleContext, session, "updateItem" );
			}
			else
			{
				CreateHandler<TblItem> handler = new CreateHandler<TblItem>();
				handler.setPostEvent( false );
				Create<TblItem> action = new Create<TblItem>( tblItems );
				handler.execute( action, gazelleContext, session, "importItem" );
			}
		}
		catch ( Exception e )
		{
			if ( e.getMessage() != null && e.getMessage().contains( "BARCODE_UNIQUE" ) )
			{
				throw new GazelleException( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "duplicateBarcode" ) );
			}

			throw e;
		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}

		logger.exitMethod( methodName );
	}

	public void importItemSimple( File csv, GazelleContext gazelleContext, Session session ) throws Exception
	{
		String methodName = "importItemSimple";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		String currentItem = "";
		String currentBarcode = "";
		List<String> barcodes = new ArrayList<String>();

		// Initialize Item Variables
		TblClass allItemClass = null;
		TblItem variationGroup = null;
		TblSupplier stockAdjustmentSupplier = null;

		// Initialize Cache
		Map<String, TblBrand> tblBrandMap = new HashMap<String, TblBrand>();
		Map<String, TblSupplier> tblSupplierMap = new HashMap<String, TblSupplier>();
		Map<String, TblClass> tblClassMap = new HashMap<String, TblClass>();
		Map<String, TblItem> tblItemMap = new HashMap<String, TblItem>();
		Map<BrandSupplier, TblBrandTblSupplier> tblBrandTblSupplierMap = new HashMap<BrandSupplier, TblBrandTblSupplier>();

		Scanner fullScanner = null;
		try
		{
			fullScanner = new Scanner( csv );

			if ( !fullScanner.hasNextLine() )
			{
				fullScanner.close();
				fullScanner = new Scanner( csv, "CP1252" );
			}

			// Skip first line
			fullScanner.nextLine();

			// Initialize Collections
			ArrayList<TblItem> tblItems = new ArrayList<TblItem>();
			ArrayList<TblStock> tblStocks = new ArrayList<TblStock>();
			ArrayList<TblPurchaseItem> tblPurchaseItems = new ArrayList<TblPurchaseItem>();

			// Get the class with id 1, the parent of newly created classes
			String queryStringClass = "from TblClass where classId = 1";
			Query queryClass = session.createQuery( queryStringClass );
			List<TblClass> allItemClassList = queryClass.list();
			if ( !allItemClassList.isEmpty() )
			{
				allItemClass = allItemClassList.get( 0 );
			}

			// Get stock adjustment supplier
			String queryStringSupplier = "from TblSupplier where name = '(Stock Adjustment)'";
			Query supplierQuery = session.createQuery( queryStringSupplier );
			List<TblSupplier> supplierList = supplierQuery.list();
			if ( !supplierList.isEmpty() )
			{
				stockAdjustmentSupplier = supplierList.get( 0 );
			}

			String line;

			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}
				
				try {
					CSVScanner csvScanner = new CSVScanner( line, gazelleContext );
	
					// Get and parse fields
					String barcode = csvScanner.next().trim();
					String name = csvScanner.next().trim();
					String class_ = csvScanner.next().trim();
					String brand = csvScanner.next().trim();
					String supplier = csvScanner.next().trim();
					String sellingPrice = csvScanner.next().trim();
					String costPrice = csvScanner.next().trim();
					String quantity = csvScanner.next().trim();
	
					int quantityInt = 0;
					if ( !quantity.isEmpty() )
					{
						try
						{
							quantityInt = Integer.parseInt( quantity );
						}
						catch ( Exception e )
						{
	
							try
							{
								// Decimal quantities are truncated
								double quantityDbl = Double.parseDouble( quantity );
								quantityInt = (int) ( quantityDbl );
							}
							catch ( Exception doubleException )
							{
							}
						}
					}
	
					// Set prices
					BigDecimal sellingPriceBD = BigDecimal.ZERO;
					try
					{
						sellingPriceBD = new BigDecimal( sellingPrice, NumberUtil.getMathContext() );
					}
					catch ( Exception e )
					{
					}
					BigDecimal costPriceBD = BigDecimal.ZERO;
					try
					{
						costPriceBD = new BigDecimal( costPrice, NumberUtil.getMathContext() );
					}
					catch ( Exception e )
					{
					}
	
					currentItem = name;
					currentBarcode = barcode;
	
					// Check barcode is unique
					if ( barcodes.contains( barcode ) )
					{
						logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "duplicateBarcode" ) ).append( barcode ).toString() );
					}
					barcodes.add( barcode );
	
					// Look up class from cache, then db
					String classKey = class_.toUpperCase();
					TblClass tblClass = tblClassMap.get( classKey );
					if ( tblClass == null )
					{
						String queryString = new StringBuilder( "from TblClass where name = '" ).append( class_.replace( "'", "''" ) ).append( "'" ).toString();
						Query query = session.createQuery( queryString );
						List<TblClass> classList = query.list();
						if ( classList.isEmpty() )
						{
							// Create Class
							tblClass = new TblClass( class_, StringUtil.shortenString( class_, 4 ) );
							tblClass.setTblClass( allItemClass );
	
							CreateHandler<TblClass> handler = new CreateHandler<TblClass>();
							handler.setPostEvent( false );
							Create<TblClass> action = new Create<TblClass>( tblClass );
							tblClass = (TblClass) handler.execute( action, gazelleContext ).getData().get( 0 );
						}
						else
						{
							if ( classList.size() != 1 )
							{
								logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "classDuplicate" ) ).append( class_ )
										.toString() );
							}
							tblClass = classList.get( 0 );
						}
						tblClassMap.put( classKey, tblClass );
					}
	
					// Look up both brand and supplier from cache, then db
					String brandKey = brand.toUpperCase();
					TblBrand tblBrand = tblBrandMap.get( brandKey );
					if ( tblBrand == null )
					{
						// Try Retrieve from db
						String queryString = new StringBuilder( "from TblBrand where name = '" ).append( brand.replace( "'", "''" ) ).append( "'" ).toString();
						Query brandQuery = session.createQuery( queryString );
						List<TblBrand> brandList = brandQuery.list();
						if ( brandList.isEmpty() )
						{
							// Create a new one
							tblBrand = new TblBrand( brand, StringUtil.shortenString( brand, 4 ).toUpperCase() );
	
							CreateHandler<TblBrand> handler = new CreateHandler<TblBrand>();
							handler.setPostEvent( false );
							Create<TblBrand> action = new Create<TblBrand>( tblBrand );
							tblBrand = (TblBrand) handler.execute( action, gazelleContext ).getData().get( 0 );
						}
						else
						{
							if ( brandList.size() != 1 )
							{
								logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandDuplicate" ) ).append( brand )
										.toString() );
							}
							tblBrand = brandList.get( 0 );
						}
						tblBrandMap.put( brandKey, tblBrand );
					}
	
					String supplierKey = supplier.toUpperCase();
					TblSupplier tblSupplier = tblSupplierMap.get( supplierKey );
					if ( tblSupplier == null )
					{
						String queryString = new StringBuilder( "from TblSupplier where name = '" ).append( supplier.replace( "'", "''" ) ).append( "'" ).toString();
						Query supplierQuery2 = session.createQuery( queryString );
						List<TblSupplier> supplierList2 = supplierQuery2.list();
						if ( supplierList2.isEmpty() )
						{
							// Create a new one
							tblSupplier = new TblSupplier( gazelleContext.getHqTblBranch().getTblCountry(), supplier, 0.0, 0.0, 0.0, 0.0 );
							tblSupplier.setTblTaxCode( gazelleContext.getHqTblBranch().getTblTaxCode() );
	
							CreateHandler<TblSupplier> handler = new CreateHandler<TblSupplier>();
							handler.setPostEvent( false );
							Create<TblSupplier> action = new Create<TblSupplier>( tblSupplier );
							tblSupplier = (TblSupplier) handler.execute( action, gazelleContext ).getData().get( 0 );
						}
						else
						{
							if ( supplierList2.size() != 1 )
							{
								logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "supplierDuplicate" ) ).append( supplier )
										.toString() );
							}
							tblSupplier = supplierList2.get( 0 );
						}
						tblSupplierMap.put( supplierKey, tblSupplier );
					}
	
					// Try find Brand Supplier From the Cache
					BrandSupplier brandSupplier = new BrandSupplier( brandKey, supplierKey );
					TblBrandTblSupplier tblBrandTblSupplier = tblBrandTblSupplierMap.get( brandSupplier );
					if ( tblBrandTblSupplier == null )
					{
						// Check if this brand and supplier combination exists
						Criteria query = session.createCriteria( TblBrandTblSupplier.class, "brandSupplier" ).createAlias( "brandSupplier.tblBrand", "brand", 1 )
								.createAlias( "brandSupplier.tblSupplier", "supplier", 1 );
						Criterion filter = Restrictions.and( Restrictions.eq( "brand.name", brand ), Restrictions.eq( "supplier.name", supplier ) );
						query = query.add( filter );
						List<TblBrandTblSupplier> list = query.list();
	
						if ( list.isEmpty() )
						{
							// Create Brand Supplier
							tblBrandTblSupplier = new TblBrandTblSupplier( tblSupplier, tblBrand, 0.0 );
	
							logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandsupplier" ) ).append( "(" ).append( brand )
									.append( ", " ).append( supplier ).append( ")" ).toString() );
	
							CreateHandler<TblBrandTblSupplier> handler = new CreateHandler<TblBrandTblSupplier>();
							handler.setPostEvent( false );
							Create<TblBrandTblSupplier> action = new Create<TblBrandTblSupplier>( tblBrandTblSupplier );
							tblBrandTblSupplier = (TblBrandTblSupplier) handler.execute( action, gazelleContext ).getData().get( 0 );
						}
						else
						{
							if ( list.size() > 1 )
							{
								logger.warn( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "brandsupplierDuplicate" ) ).append( brand )
										.append( ", " ).append( supplier ).toString() );
							}
							tblBrandTblSupplier = list.get( 0 );
						}
						tblBrandTblSupplierMap.put( brandSupplier, tblBrandTblSupplier );
					}
	
					// Create model object
					TblItem tblItem = new TblItem( tblClass, tblBrandTblSupplier, name, barcode, "", "0", "0", 0.0, sellingPriceBD, true, costPriceBD, false, new Date(), 0.0, 0.0, true, true, false, true, false );
					tblItem.setImage( "" );
	
					// Check For Variations
					if ( csvScanner.hasNext() )
					{
						String itemAttributes = csvScanner.next().trim();
	
						// Create variation group
						if ( variationGroup == null )
						{
							variationGroup = new TblItem( tblClass, tblBrandTblSupplier, name, getItemBarcode( gazelleContext, session ), "", "0", "0", 0.0, sellingPriceBD, true, costPriceBD, false,
									new Date(), 0.0, 0.0, true, true, false, true, false );
							variationGroup.setImage( "" );
							tblItems.add( variationGroup );
						}
						else
						{
							if ( !tblItems.isEmpty() )
							{
								// Verify that tblItem has same name as variationGroup
								TblItem previousTblItem = tblItems.get( tblItems.size() - 1 );
	
								// Neither name is a prefix of the other, hence create a new group
								if ( !previousTblItem.getName().trim().startsWith( tblItem.getName().trim() ) && !tblItem.getName().trim().startsWith( previousTblItem.getName().trim() ) )
								{
									variationGroup = new TblItem( tblClass, tblBrandTblSupplier, name, getItemBarcode( gazelleContext, session ), "", "0", "0", 0.0, sellingPriceBD, true,
											costPriceBD, false, new Date(), 0.0, 0.0, true, true, false, true, false );
									variationGroup.setImage( "" );
									tblItems.add( variationGroup );
								}
							}
						}
	
						variationGroup.getBarcode();
						variationGroup.setHasVariations( true );
						variationGroup.setVariationAttributes( "" );
	
						// If our name is blank, or is same as parent
						if ( name.isEmpty() || name.equalsIgnoreCase( variationGroup.getName() ) )
						{
							String variationName = ItemUtil.getItemVariationName( variationGroup, ItemUtil.getActualFromSimpleItemAttributeString( itemAttributes ) );
							tblItem.setName( variationName );
						}
						tblItem.setTblItem( variationGroup );
						tblItem.setItemAttributes( ItemUtil.getActualFromSimpleItemAttributeString( itemAttributes ) );
					}
					else
					{
						// Set to null, the parent no longer is valid.
						variationGroup = null;
					}
	
					tblItems.add( tblItem );
	
					// Create Stock for Branch
					if ( quantityInt >= 0 )
					{
						for ( TblBranch tblBranch : gazelleContext.getTblBranches() )
						{
							// Only add to physical and active branches
							if ( tblBranch.isPhysical() && tblBranch.isActive() )
							{
								// Convert the selling price depending on the currency difference
								BigDecimal convertedSellingPrice = CurrencyUtil.convertCurrency( sellingPriceBD,
										CurrencyUtil.getExchangeRate( tblBranch.getTblCountry(), gazelleContext.getHqTblBranch().getTblCountry() ) );
	
								// Create stock
								TblStock tblStock = new TblStock( tblBranch, tblItem, 0, convertedSellingPrice, 0 );
								tblStocks.add( tblStock );
							}
						}
					}
	
					// Create Purchase
					if ( quantityInt > 0 )
					{
						// Create item purchase
						TblPurchaseItem tblPurchaseItem = new TblPurchaseItem( null, tblItem, costPriceBD, quantityInt, BigDecimal.ZERO );
						tblPurchaseItems.add( tblPurchaseItem );
	
						BigDecimal lineCost = costPriceBD.multiply( new BigDecimal( quantity ), NumberUtil.getMathContext() );
					}
	
					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "item" ) ).append( barcode ).toString() );
				}
				catch ( Exception e )
				{
					logger.exception( methodName, e );
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			// Create the parents and children
			CreateHandler<TblItem> handler = new CreateHandler<TblItem>();
			handler.setPostEvent( false );
			Create<TblItem> action = new Create<TblItem>( tblItems );
			handler.setValidating( false );
			handler.execute( action, gazelleContext );

			// Create Each Stock for Existing Items
			if ( !tblStocks.isEmpty() )
			{
				CreateHandler<TblStock> stockHandler = new CreateHandler<TblStock>();
				stockHandler.setPostEvent( false );
				Create<TblStock> stockAction = new Create<TblStock>( tblStocks );
				stockHandler.setValidating( false );
				stockHandler.execute( stockAction, gazelleContext );
			}

			// Create the purchase logs
			for ( TblPurchaseItem tblPurchaseItem : tblPurchaseItems )
			{
				Date purchaseDate = new Date( 100, 0, 1 );

				// Calculate line cost
				BigDecimal lineCost = tblPurchaseItem.getUnitCost().multiply( new BigDecimal( tblPurchaseItem.getQuantity() ), NumberUtil.getMathContext() );

				// Create a new Purchase
				TblPurchase tblPurchase = new TblPurchase( gazelleContext.getTblStaff(), stockAdjustmentSupplier, gazelleContext.getHqTblBranch(), INIT, purchaseDate, lineCost, BigDecimal.ZERO, true,
						BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, gazelleContext.getHqTblBranch().getTblCountry().getExchangeRate() );

				CreateHandler<TblPurchase> purchaseHandler = new CreateHandler<TblPurchase>();
				purchaseHandler.setPostEvent( false );
				Create<TblPurchase> purchaseAction = new Create<TblPurchase>( tblPurchase );

				// Update relationships
				tblPurchaseItem.setTblPurchase( tblPurchase );

				// Add to purchases
				Create<TblPurchaseItem> purchaseItemAction = new Create<TblPurchaseItem>( tblPurchaseItem );
				purchaseAction.addCreate( purchaseItemAction );
				purchaseHandler.execute( purchaseAction, gazelleContext );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			if ( e.getMessage() != null && e.getMessage().contains( "BARCODE_UNIQUE" ) )
			{
				throw new GazelleException( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "duplicateBarcode" ) );
			}

			throw e;
		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}

		logger.exitMethod( methodName );
	}

	public void importCustomerSimple( File csv, GazelleContext gazelleContext, Session session ) throws Exception
	{
		String methodName = "importCustomerSimple";
		logger.enterMethod( methodName, csv, gazelleContext, session );

		TblCustomerGroup generalCustomerGroup = null;

		DateFormat df = new SimpleDateFormat( "dd MMM yyyy HH:mm" );

		Scanner fullScanner = null;
		try
		{

			try {
				Database dbAction = new Database(Database.DatabaseOperation.DISABLE_UNIQUE_CUSTOMER);
				dbAction.setDatabaseOperationParameterType(Database.DatabaseOperationParameterType.SQL);
				DatabaseHandler databaseHandler = new DatabaseHandler();
				databaseHandler.execute( dbAction, gazelleContext );
			} catch (Exception e) {
			}
			
			// Get generalCustomerGroup
			String queryString = new StringBuilder( "from TblCustomerGroup where name = 'General'" ).toString();
			Query query = session.createQuery( queryString );
			List<TblCustomerGroup> list = query.list();
			if ( !list.isEmpty() )
			{
				generalCustomerGroup = list.get( 0 );
			}

			fullScanner = new Scanner( csv );
			if ( !fullScanner.hasNextLine() )
			{
				fullScanner.close();
				fullScanner = new Scanner( csv, "CP1252" );
			}

			// Skip first line
			fullScanner.nextLine();

			// Initialize Destination Collection
			ArrayList<TblCustomer> tblCustomers = new ArrayList<TblCustomer>();
			String line;
			while ( fullScanner.hasNextLine() )
			{
				line = fullScanner.nextLine();

				// Ignore empty line and skip empty spreadsheet lines
				if ( line.trim().isEmpty() || line.trim().matches( EMPTYREGEX ) )
				{
					continue;
				}

				try
				{
					CSVScanner csvScanner = new CSVScanner( line, gazelleContext );

					String firstName = csvScanner.next().trim();
					String lastName = csvScanner.next().trim();
					String email = csvScanner.next().trim();
					String points = csvScanner.next().trim();
					String account = csvScanner.next().trim();
					String handPhone = csvScanner.next().trim();

					if ( email == null ) email = "";

					// Hash password
					String password = StringUtil.generatePassword( 8 );
					MessageDigest md = MessageDigest.getInstance( "SHA-256" );
					md.update( password.getBytes( "UTF-8" ) ); // Change this to "UTF-16" if needed
					byte[] digest = md.digest();
					StringBuffer hexDigest = new StringBuffer();
					for ( int i = 0; i < digest.length; i++ )
					{
						hexDigest.append( Integer.toString( ( digest[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
					}
					password = hexDigest.toString();

					BigDecimal pointsBD = BigDecimal.ZERO;
					try
					{
						pointsBD = new BigDecimal( points, NumberUtil.getMathContext() );
					}
					catch ( Exception e )
					{
					}
					BigDecimal accountBD = BigDecimal.ZERO;
					try
					{
						accountBD = new BigDecimal( account, NumberUtil.getMathContext() );
					}
					catch ( Exception e )
					{
					}

					// Create Model Object
					TblCustomer tblCustomer = new TblCustomer( generalCustomerGroup, firstName, lastName, email, password, true, pointsBD, accountBD, true, new Date(), true, true );
					if ( !handPhone.isEmpty() )
					{
						tblCustomer.setHandPhone( handPhone );
					}
					// Add Model Object to Collection
					tblCustomers.add( tblCustomer );
					logger.debug( methodName, new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "customer" ) ).append( line ).toString() );

				}
				catch ( Exception e )
				{
					String message = e.getMessage();
					if ( message == null ) message = e.getClass().getName();
					throw new GazelleException( new StringBuilder( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "error" ) ).append( message ).append( "<br /><br />" )
							.append( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLine" ) ).append( "<br />" ).append( line ).append( "<br /><br />" )
							.append( StringUtil.getPartnerMessage( GazelleMessages.getInstance().getDatabaseMessage( gazelleContext, "importErrorLineSubmit" ), gazelleContext ) ).toString() );
				}
			}

			// Create Customers
			CreateHandler<TblCustomer> handler = new CreateHandler<TblCustomer>();
			handler.setPostEvent( false );
			Create<TblCustomer> action = new Create<TblCustomer>( tblCustomers );
			handler.execute( action, gazelleContext, session, "importCustomer" );
		}
		finally
		{
			if ( fullScanner != null )
			{
				try
				{
					fullScanner.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
		logger.exitMethod( methodName );
	}

	// Unique Classes
	class BrandSupplier
	{

		private String	brand;
		private String	supplier;

		public BrandSupplier( String brand, String supplier )
		{
			this.brand = brand;
			this.supplier = supplier;
		}

		public boolean equals( BrandSupplier o )
		{
			if ( supplier.equalsIgnoreCase( o.supplier ) && brand.equalsIgnoreCase( o.brand ) )
			{
				return true;
			}
			return false;
		}
	}

	// Helper Classes

	class CSVScanner
	{

		String			tokens[];
		int				index;
		GazelleContext	gazelleContext;

		public CSVScanner( String line, GazelleContext gazelleContext )
		{
			CSVParser csvParser = new CSVParser();
			try
			{
				tokens = csvParser.parseLine( line );
			}
			catch ( IOException e )
			{
				tokens = null;
				throw new IllegalArgumentException( e.getMessage(), e );
			}
			this.gazelleContext = gazelleContext;
			index = -1;
		}

		public boolean hasNext()
		{
			int destIndex = index + 1;
			if ( tokens != null )
			{
				if ( destIndex < tokens.length )
				{
					return true;
				}
			}
			return false;
		}

		public String next() throws GazelleException
		{
			if ( !hasNext() )
			{
				return "";
			}
			index++;
			return tokens[index].replace( "\\n", "\n" );
		}
	}

	private String getItemBarcode( GazelleContext gazelleContext, Session session ) throws GazelleException
	{
		ReserveId reserveIdAction = new ReserveId( ReserveId.IdType.ITEMID, gazelleContext.getHqTblBranch() );
		ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
		int reservedId = reserveIdHandler.execute( reserveIdAction, gazelleContext, session ).getReservedId();
		String barcode_ = ServerUtil.generateId( "I", gazelleContext.getHqTblBranch(), reservedId, gazelleContext );
		return barcode_;
	}
}
