package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.barcode.BarcodeGenerator;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.CurrencyUtilServer;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.shared.action.Print;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.response.PrintResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Handler for Print.
 * 
 * @see Print
 */
public class PrintHandler extends GazelleActionHandler<Print, PrintResponse>
{
  static GazelleLogger         logger        = GazelleLoggerFactory.getLogger(PrintHandler.class);

  /**
   * Formats the voucher expiry date as day, short month name and four-digit year.
   */
  static DateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");

  public PrintResponse execute(Print action, GazelleContext gazelleContext) throws Exception
  {
    String methodName = "execute";

    logger.enterMethod(methodName, action, gazelleContext);

    Session session = null;
    Transaction tx = null;
    
    TblBranch tblBranch = action.getTblBranch();

    PrintResponse response = null;

    try
    {
      Print.PrintType printType = action.getPrintType();

      // Access is checked before any session is opened, so a refused request leaves no database
      // work behind.
      AccessManager.getInstance(gazelleContext.getTenant()).requestAccess( gazelleContext
                                                                         , 10
                                                                         , printType.name()
                                                                         , null);

      // generate CRUD transaction tag.
      String transactionTag = CRUDHelper.generateTransactionTag();

      // open session with hibernate interceptor.
      session = HibernateContext.getSessionFactory(gazelleContext.getTenant())
                      .openSession( new HibernateInterceptor( gazelleContext
                                                            , transactionTag));

      // begin database transaction.
      tx = session.beginTransaction();
      
      // Only BARCODE, GIFTCARD and VOUCHER are handled. Any other type leaves response null, and
      // null is returned after the commit.
      switch( printType)
      {
        case BARCODE: 
        {
          if( EntitlementManager.getInstance(gazelleContext.getTenant())
                                .getGazelleEntitlement()
                                .isBarcodeEnabled() == false)
          {
            throw new ValidationException( 
                GazelleMessages.getInstance().getActionHandlerMessage( gazelleContext
                                                                     , "entitlementDoesNotAllowForBarcode")
              + "<br />"
              + StringUtil.getPartnerMessage( GazelleMessages.getInstance().getCRUDValidatorMessage( gazelleContext
                                                                     , "pleaseVisitWebsite"), gazelleContext)
            );
          }
          
          Print.ParameterType barcodeParameterType = action.getParameterType();
          
          switch( barcodeParameterType)
          {
            case ARRAYOFTBLITEM:
            {
              ArrayList<TblItem> tblItems = (ArrayList<TblItem>) action.getParameter();
              
              // The secondary parameter is the layout mode (0 or 1). A null value fails when
              // unboxed and reaches the caller wrapped in a GazelleException.
              response = getBarcodeForItems( tblItems, tblBranch, gazelleContext, (Integer)action.getSecondaryParameter());
              
              break;
            }
            case ARRAYOFTBLSALE:
            {
              ArrayList<TblSale> tblSales = (ArrayList<TblSale>) action.getParameter();

              ArrayList<TblItem> tblItems = new ArrayList<TblItem>();

              for( TblSale tblSale_ : tblSales)
              {
                // Each sale is loaded inside the open session so its sale items can be read. Only
                // the sale id of the passed-in object is used.
                TblSale tblSale = (TblSale)session.load( TblSale.class, tblSale_.getSaleId());

                for( TblSaleItem tblSaleItem : tblSale.getTblSaleItems())
                {
                  // One label is printed per unit sold. A negative quantity is counted by its
                  // size, so sale items of 2 and -3 give 5 labels, and a quantity of 0 gives none.
                  int quantity = tblSaleItem.getQuantity();

                  if( quantity < 0)
                  {
                    quantity = 0 - quantity;
                  }

                  for( int i=0; i < quantity; i++)
                  {
                    // The same item is added once per unit. getBarcodeForItems turns the repeats
                    // into repeated labels but renders only one image per barcode.
                    tblItems.add(tblSaleItem.getTblItem());
                  }
                }
              }

              response = getBarcodeForItems( tblItems, tblBranch, gazelleContext, (Integer)action.getSecondaryParameter());
              // all done for Barcode.
              break;
            }
            // Rejects parameter types that have no item source.
            default:
              throw new GazelleException(
                        GazelleMessages.getInstance().getActionHandlerMessage( gazelleContext
                                                                             , "barcodeparametertypeNotSupported"));
          }
          
          // Guards the barcode branch so it never returns without a response.
          if( response == null)
          {
            throw new GazelleException(
                    GazelleMessages.getInstance().getActionHandlerMessage( gazelleContext
                                                                         , "unableToGenerateBarcoderesponse"));
          }
          
          break;
        }
        case GIFTCARD:
        {
          TblGiftCard tblGiftCard = (TblGiftCard)action.getParameter();
          
          response = getGiftCardPrintout( tblGiftCard, gazelleContext);
          
          break;
        }
        case VOUCHER:
        {
          TblVoucher tblVoucher = (TblVoucher)action.getParameter();
          // This is the number of voucher copies written to one page. A null value fails when
          // unboxed, and 0 writes an empty file.
          int quantity = (Integer)action.getSecondaryParameter();
          
          response = getVoucherPrintout( tblVoucher, gazelleContext, quantity);
          
          break;
        }
      }

      // commit the current transaction.
      tx.commit();

      // close session.
      session.close();

      // The event is posted only after the commit succeeds. A failed print never reaches this
      // line. It uses the same code and print type name as the access request.
      EventManager.getInstance(gazelleContext.getTenant()).postEvent( gazelleContext
                                                                    , 10
                                                                    , printType.name()
                                                                    , "");

      logger.exitMethod(methodName, response);

      return response;
    }
    catch( Exception e)
    {
      // Rollback and close each have their own try, so a failure in one does not skip the other or
      // hide the original exception.
      try
      {
        if( tx != null)
        {
          // rollback current transaction
          tx.rollback();
        }
      }
      catch( Exception e1)
      {
        logger.exception(methodName, e1);
      }

      try
      {
        if( session != null)
        {
          // close session
          session.close();
        }
      }
      catch( Exception e1)
      {
        logger.exception(methodName, e1);
      }

      // GazelleExceptions are rethrown unchanged so their validation messages reach the caller.
      // Any other exception is wrapped.
      if( e instanceof GazelleException)
      {
        throw (GazelleException) e;
      }

      throw new GazelleException( e);
    }
  }

  /**
   * The page is always empty, and the barcode map in the response is empty.
   */
  protected PrintResponse getGiftCardPrintout(TblGiftCard tblGiftCard, GazelleContext gazelleContext) throws Exception
  {
    String htmlFileName = FileUtil.generateUniqueFileName( "giftcard", "html");
    
    String htmlFilePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory()
                            + "/"
                            + htmlFileName;
    String htmlUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL()
                    + "/"
                    + htmlFileName;

    HashMap<String,String> result = new HashMap<String, String>();
    StringBuffer html = new StringBuffer();
    
    // no gift card content is generated; an empty page is written.
    
    FileUtils.writeStringToFile( new File(htmlFilePath), html.toString());
    
    PrintResponse response = new PrintResponse( result, htmlUrl);
    
    return response;
  }

  /**
   * Writes one bordered voucher table per copy into a single HTML file. The response carries only
   * its URL and an empty map.
   */
  protected PrintResponse getVoucherPrintout(TblVoucher tblVoucher, GazelleContext gazelleContext, int quantity) throws Exception
  {
    String htmlFileName = FileUtil.generateUniqueFileName( "voucher", "html");

    String htmlFilePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory()
                            + "/"
                            + htmlFileName;
    String htmlUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL()
                    + "/"
                    + htmlFileName;

    HashMap<String,String> result = new HashMap<String, String>();
    StringBuffer html = new StringBuffer();

    // Null address lines become "" so they print as blank lines. Appending a null String to a
    // StringBuffer would print the text "null".
    String address1 = tblVoucher.getTblBranch().getDisplayAddress1();
    
    if( address1 == null) address1 = "";
    
    String address2 = tblVoucher.getTblBranch().getDisplayAddress2();
    
    if( address2 == null) address2 = "";
    
    // Every copy is identical. Only the loop count changes the output length.
    for( int i=0; i< quantity; i++)
    {
      html.append("<table style=\"border: 1px solid black;padding : 15px;border-radius: 15px;margin-bottom:5px;\">");
      html.append("<tr><td style=\"width: 140px\"><img src=\"");
      html.append(gazelleContext.getSessionProperties().getClientHostPageBaseURL() + "res/images/gazelle/icons/gift.png");
      html.append("\" /></td>");
      html.append("<td style=\"padding: 7px\"><h1>");
      html.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "voucher"));
      html.append("</h1><table>");
      html.append("<tr><td style=\"width: 75px\">");
      html.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "code"));
      html.append("</td><td style=\"width: 15px\">:</td><td>");
      html.append(escapeHtml(tblVoucher.getCode()));
      html.append("</td></tr>");

      //expiry

      html.append("<tr><td>");
      html.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "expiry"));
      html.append("</td><td>:</td><td>");
      synchronized( dateFormatter)
      {
        html.append(dateFormatter.format(tblVoucher.getEndDate()));
      }
      html.append("</td></tr>");

      // issued by
      html.append("<tr><td valign=\"top\">");
      html.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "issuedBy"));
      html.append("</td><td valign=\"top\">:</td><td>");

      html.append("<p>");
      html.append(escapeHtml(tblVoucher.getTblBranch().getName()));
      html.append("<br />");
      html.append(escapeHtml(address1));
      html.append("<br />");
      html.append(escapeHtml(address2));
      html.append("</p>");

      html.append("</td></tr></table>");
      html.append("</td>");
      html.append("<td style=\"width: 220px\"><center><p style=\"font-size: 65px;padding:7px;\">");
      html.append(CurrencyUtilServer.formatCurrency(tblVoucher.getValue(), tblVoucher.getTblBranch()));
      html.append("</p></center></td>");

      html.append("<td valign=\"bottom\" style=\"width: 150px\"><hr /><center>");
      html.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "companyStampSign"));
      html.append("</center></td>");

      html.append("</tr></table>");
    }

    FileUtils.writeStringToFile( new File(htmlFilePath), html.toString());

    PrintResponse response = new PrintResponse( result, htmlUrl);

    return response;
  }

  /**
   * mode picks both the image size in generateBarcode and the page layout in appendCSS. The two
   * must agree.
   */
  protected PrintResponse getBarcodeForItems(List<TblItem> tblItems, TblBranch tblBranch, GazelleContext gazelleContext, int mode) throws Exception
  {
    // All three label parts are fixed on here. includeBarcodeLabel is not read below.
    boolean includeBarcodeLabel = true;
    boolean includeSellingPrice = true;
    boolean includeItemName = true;
    
    String htmlFileName = FileUtil.generateUniqueFileName( "barcode", "html");

    String htmlFilePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory()
                            + "/"
                            + htmlFileName;
    String htmlUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL()
                    + "/"
                    + htmlFileName;

    // Maps each barcode to its image URL. Only the first occurrence of a barcode renders a PNG, so
    // three units of one item give one image and three labels.
    HashMap<String,String> result = new HashMap<String, String>();
    StringBuffer html = new StringBuffer();

    html.append("<html><head>");
    appendCSS(html, mode, SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourBarcodeBrand());
    html.append("</head><body id='docs'>");

    html.append("<div id='collection'>");

    SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourBarcodeInRow().intValue();
    
    for( int i=0; i< tblItems.size(); i++)
    {
      TblItem tblItem = tblItems.get(i);

      String barcode = tblItem.getBarcode();

      String fileName = FileUtil.generateUniqueFileName( "barcode", "png");

      String filePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory()
                              + "/"
                              + fileName;

      File outputFile = new File( filePath);

      String url = result.get(barcode);
      
      if( url == null)
      {
        // The image is written under the temporary directory. The HTML refers to it by URL, not by
        // file path.
        generateBarcode(mode, barcode, outputFile, gazelleContext);

        url = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL()
              + "/"
              + outputFile.getName();

        // Every "./" in the temporary-directory URL is replaced with the client host page base
        // URL.
        url = url.replace( "./", gazelleContext.getSessionProperties().getClientHostPageBaseURL());

        result.put( barcode, url);
      }

      // Each label is a div.single followed by a clearing spacer. The closing spacer after the
      // loop ends div#collection.
      html.append("<div class='single'>");

      {
        html.append("<div class='contents'>");

        html.append("<img src='");
        html.append(url);
        html.append("' />");
        
        if( includeItemName == true)
        {
          html.append("<div class='item'>");
          html.append(escapeHtml(tblItem.getBarcode()));
          html.append("<br />");
          // The name is trimmed, newlines become spaces and it is shortened to 25, so long names
          // stay on the small label.
          html.append(escapeHtml(StringUtil.shortenString(tblItem.getName().trim().replace("\n", " "), 25)));
          html.append("</div>");
        }
          
        if( includeSellingPrice == true)
        {
          html.append("<div class='price'>");
          // The price is for the given branch and is formatted with that branch's country, not the
          // item's own data.
          html.append(CurrencyUtilServer.formatCurrency(ItemUtil.getSellingPrice(tblItem, tblBranch, gazelleContext), tblBranch.getTblCountry()));
          html.append("</div>");
        }
        
        html.append("</div>");
      }

      html.append("<div class='spacer'></div></div>");
    }

    html.append("<div class='spacer'></div></div>");

    html.append("</body></html>");

    // An empty item list still writes a valid page with an empty collection.
    FileUtils.writeStringToFile( new File(htmlFilePath), html.toString());

    PrintResponse response = new PrintResponse( result, htmlUrl);

    return response;
  }

  /**
   * Returns null for null input. Quotes are escaped as well as &, < and >, so the result can also
   * go inside quoted attribute values.
   */
  private static String escapeHtml( String value)
  {
    if( value == null)
    {
      return null;
    }

    StringBuilder escaped = new StringBuilder( value.length());

    for( int i=0; i < value.length(); i++)
    {
      char c = value.charAt(i);

      switch( c)
      {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }

    return escaped.toString();
  }

  /**
   * Three layers are written in order: a reset sheet, shared label styles, then the mode-specific
   * styles. Later blocks override earlier ones, so the order must be kept. Modes other than 0 and
   * 1 add no page styles.
   */
  private void appendCSS( StringBuffer html, int mode, String brand)
  {
    html.append("<style type='text/css'>");
    html.append("html{color:#000}body,div,dl,dt,dd,ul,ol,li,h1,h2,h3,h4,h5,h6,pre,code,");
    html.append("form,fieldset,legend,input,textarea,p,blockquote,th,td{margin:0;padding:0}");
    html.append("table{border-spacing:0}fieldset,img{border:0}address,caption,cite,code,dfn,em,strong,");
    html.append("th,var{font-style:normal;font-weight:normal}li{list-style:none}caption,th{text-align:left}");
    html.append("h1,h2,h3,h4,h5,h6{font-size:100%;font-weight:normal;margin:0 0 5px 0}");
    html.append("q:before,q:after{content:''}abbr,acronym{border:0;font-variant:normal}sup{vertical-align:text-top}");
    html.append("sub{vertical-align:text-bottom}input,textarea,select{font-family:inherit;font-size:inherit;font-weight:inherit}");
    html.append("input,textarea,select{* font-size:100%}");
    html.append("input[readonly],input[readonly]:focus{border:0}legend{color:#000}del,ins{text-decoration:none}");
    html.append("body{font-size:75%;font-family:Arial,Helvetica,Sans-Serif;line-height:1.3em;padding:0}html>body{font-size:12px}");
    html.append("strong{font-weight:bold}a img,:link img,:visited img{border:0}");
    // Elements with class "action" are hidden when printed.
    html.append("@media print{.action{display:none}}");
    html.append("</style>");

    html.append("<style type='text/css'>");
    html.append("@media screen{");
    html.append("#docs #collection{float:left;margin:0;padding:0}");
    html.append(".single-display{margin:20px 0}");
    html.append("#docs #collection .single{margin:auto;overflow:hidden}");
    html.append(".single{margin:0;text-align:center;border:0;background:white;padding:0 5%}");
    html.append(".single img{margin:5px auto 0;width:auto;max-width:80%}");
    html.append("div.spacer{height:0;clear:both;float:none}");
    html.append("}");
    html.append(".single .item{text-align:center;font-size:1em;padding:3px 0;line-height:1.1em;width:100%}");
    html.append(".single .single-sku{font-weight:bold;font-size:10px}");
    html.append(".single .price{text-align:center;font-size:1.5em;padding:3px 0 3px 10px}");

    html.append("</style>");

    switch( mode)
    {
      // Mode 0 prints one label per page (page-break-after on each .single) with zero page margin.
      // On screen the labels show as a 180px-wide bordered column.
      case 0: 
      {
        // Brands are matched ignoring case, and null falls through to the default. TSC_1 to TSC_4
        // differ only in item font size: 0.8, 0.85, 0.9 and 0.95em. The default is 1em.
        if( brand != null && brand.equalsIgnoreCase("TSC_1") == true)
        {
          html.append("<style type='text/css'>");
          html.append("@page{margin:0;padding:0;visibility:hidden}");
          html.append("@media screen{#docs #collection{width:180px}#docs #collection .single{padding:5px;border:1px solid grey;text-align:center}}");
          html.append("@media print{#docs #collection{width:100%}#docs #collection .single{page-break-after:always;width:100%;text-align:center;margin:0;padding:0}}");
          html.append("#docs #collection .single .contents{padding:0 5%}");
          // The image is capped at 30px high, which fits the 27-pixel-high image generateBarcode
          // makes for mode 0.
          html.append("#docs #collection .single img{min-height:25px;max-height:30px;min-width:70%;max-width:100%;margin:auto}");
          html.append(".single .item{text-align:center;font-size:0.8em;padding:0;line-height:0.8em;max-height:20%;overflow:hidden}");
          html.append(".single .price{text-align:center;font-size:1.2em;padding:0}");
          html.append("</style>");
        }
        else if( brand != null && brand.equalsIgnoreCase("TSC_2") == true)
        {
          html.append("<style type='text/css'>");
          html.append("@page{margin:0;padding:0;visibility:hidden}");
          html.append("@media screen{#docs #collection{width:180px}#docs #collection .single{padding:5px;border:1px solid grey;text-align:center}}");
          html.append("@media print{#docs #collection{width:100%}#docs #collection .single{page-break-after:always;width:100%;text-align:center;margin:0;padding:0}}");
          html.append("#docs #collection .single .contents{padding:0 5%}");
          html.append("#docs #collection .single img{min-height:25px;max-height:30px;min-width:70%;max-width:100%;margin:auto}");
          html.append(".single .item{text-align:center;font-size:0.85em;padding:0;line-height:0.85em;max-height:20%;overflow:hidden}");
          html.append(".single .price{text-align:center;font-size:1.2em;padding:0}");
          html.append("</style>");
        }
        else if( brand != null && brand.equalsIgnoreCase("TSC_3") == true)
        {
          html.append("<style type='text/css'>");
          html.append("@page{margin:0;padding:0;visibility:hidden}");
          html.append("@media screen{#docs #collection{width:180px}#docs #collection .single{padding:5px;border:1px solid grey;text-align:center}}");
          html.append("@media print{#docs #collection{width:100%}#docs #collection .single{page-break-after:always;width:100%;text-align:center;margin:0;padding:0}}");
          html.append("#docs #collection .single .contents{padding:0 5%}");
          html.append("#docs #collection .single img{min-height:25px;max-height:30px;min-width:70%;max-width:100%;margin:auto}");
          html.append(".single .item{text-align:center;font-size:0.9em;padding:0;line-height:0.9em;max-height:20%;overflow:hidden}");
          html.append(".single .price{text-align:center;font-size:1.2em;padding:0}");
          html.append("</style>");
        }
        else if( brand != null && brand.equalsIgnoreCase("TSC_4") == true)
        {
          html.append("<style type='text/css'>");
          html.append("@page{margin:0;padding:0;visibility:hidden}");
          html.append("@media screen{#docs #collection{width:180px}#docs #collection .single{padding:5px;border:1px solid grey;text-align:center}}");
          html.append("@media print{#docs #collection{width:100%}#docs #collection .single{page-break-after:always;width:100%;text-align:center;margin:0;padding:0}}");
          html.append("#docs #collection .single .contents{padding:0 5%}");
          html.append("#docs #collection .single img{min-height:25px;max-height:30px;min-width:70%;max-width:100%;margin:auto}");
          html.append(".single .item{text-align:center;font-size:0.95em;padding:0;line-height:0.95em;max-height:20%;overflow:hidden}");
          html.append(".single .price{text-align:center;font-size:1.2em;padding:0}");
          html.append("</style>");
        }
        else
        {
          html.append("<style type='text/css'>");
          html.append("@page{margin:0;padding:0;visibility:hidden}");
          html.append("@media screen{#docs #collection{width:180px}#docs #collection .single{padding:5px;border:1px solid grey;text-align:center}}");
          html.append("@media print{#docs #collection{width:100%}#docs #collection .single{page-break-after:always;width:100%;text-align:center;margin:0;padding:0}}");
          html.append("#docs #collection .single .contents{padding:0 5%}");
          html.append("#docs #collection .single img{min-height:25px;max-height:30px;min-width:70%;max-width:100%;margin:auto}");
          html.append(".single .item{text-align:center;font-size:1em;padding:0;line-height:1em;max-height:20%;overflow:hidden}");
          html.append(".single .price{text-align:center;font-size:1.2em;padding:0}");
          html.append("</style>");
        }
        break;
      }
      // Mode 1 lays labels out on an A4 portrait sheet. Two style blocks are written, and the
      // second overrides the first's page margins and font sizes.
      case 1:
      {
        html.append("<style type='text/css'>");
        html.append("@page{visibility:hidden;margin:10mm 3mm 10mm 3mm;size:A4 portrait}");
        html.append("@media screen{");
        // 840/1188 is about 0.707, the same ratio as 2480/3507.
        html.append("#docs #collection{width:840px;height:1188px}"); //A4 portrait 2480x3507
        html.append("}");
        html.append("@media print{");
        html.append("#docs #collection{width:100%;height:100%;margin:0;padding:0}");
        html.append("}");
        html.append("#docs #collection .single{margin:0;padding:0;text-align:center}");
        html.append("#docs #collection .single .contents{padding:5px 10px}");
        html.append("#docs #collection .single img{max-height:40px;text-align:center;max-width:90%}");
        html.append(".single .item{text-align:center;font-size:1.0em;padding:0;line-height:1.4em}");
        html.append(".single .price{text-align:center;font-size:1.4em;padding:2px 0;width:100%}");
        html.append("</style>");
        html.append("<style type='text/css'>");
        // This replaces the 10mm 3mm margins above. The printable area is 210-46 = 164mm wide and
        // 297-28 = 269mm high.
        html.append("@page{visibility:hidden;margin:14mm 23mm 14mm 23mm;size:A4 portrait}");
        html.append("@media print{");
        // At 25% width, four labels fit per row, each about 41mm wide. At 18mm high, 269/18 gives
        // 14 full rows, so 56 labels per sheet.
        html.append("#docs #collection .single{width:25%;height:18mm;max-height:18mm;overflow:hidden;float:left;margin:0;padding:0}");
        html.append("}");
        html.append("@media screen{");
        // The screen preview mirrors four columns: 4 x 209px is 836px, inside the 840px collection
        // width.
        html.append("#docs #collection .single{width:209px;height:100px;float:left;border-right:1px solid grey;border-bottom:1px solid grey}");
        html.append("}");
        html.append(".single .item{text-align:center;font-size:.8em;padding:0;line-height:1.0em}");
        html.append(".single .price{text-align:center;font-size:1.0em;padding:2px 0;width:100%}");
        html.append("</style>");
        break;
      }
    }
  }

  /**
   * Sizes match the layout CSS: 152x27 for mode 0 (max-height 30px) and 159x40 for mode 1
   * (max-height 40px). Other modes write no file.
   */
  private void generateBarcode(int mode, String barcode, File outputFile, GazelleContext gazelleContext) throws Exception
  {
    switch( mode)
    {
      case 0: 
      {
        BarcodeGenerator.getInstance().generateBarcode( barcode, outputFile, gazelleContext, 152, 27);
        break;
      }
      case 1:
      {
        BarcodeGenerator.getInstance().generateBarcode( barcode, outputFile, gazelleContext, 159, 40);
        break;
      }
    }
  }

  /**
   * Registers this handler for Print actions.
   */
  public Class getActionType()
  {
    return Print.class;
  }
}
