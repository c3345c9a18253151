/*
 * Reads a semicolon-separated article file from the working directory and turns each row into a
 * Material with prices, texts and groups. Optionally it reports each article's stock to a JSON
 * endpoint, and it hands the materials to a SOAP material service in batches on a background
 * thread. Settings come from einstellungen.cfg.txt, loaded in the constructor, and connect() must
 * run before the row loop because it builds the port and the URLs that loop uses. run() passes a
 * single shared list to every batch thread and joins the previous thread before refilling that
 * list. Further helpers download and unpack price lists over FTP or wget, cache long texts,
 * compute tiered prices and look up special-offer prices from sonderliste.csv.
 */
package elnedex;

import at.whenever.chronos.ws.ChronosMaterial;
import at.whenever.chronos.ws.ChronosMaterialService;
import at.whenever.chronos.ws.Material;
import at.whenever.chronos.ws.MaterialList;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import main.AktionMaterial;

import org.apache.log4j.Logger;

import java.util.Base64;

public class MeisterUpdate extends TimerTask {

	private static Logger logger = Logger.getRootLogger();

	/**
	 * Base of the stock URL; connect() rebuilds it from whenever.url, and run() appends vendor,
	 * number, storage location and quantity as path segments.
	 */
	private String insertUrl = "https:///Chronos/ws/json/Material/setStock/";

	//FTP-Zugang
	private String username = "FTP_USER";

	private String password = "FTP_PASSWORD";

	/**
	 * FTP host used by both FTP download helpers and by the wget command line; connect() replaces
	 * it with wortmann.url when that key is set.
	 */
	private String url = "ftp.wortmann.de";

	/**
	 * Set by run() to MeisterAlleArtikel.csv in the working directory.
	 */
	private File preisliste = null;

	private File cnet = null;

	private File longtext = null;

	/**
	 * Prefix lists split from the settings, matched level by level in inListe.
	 */
	private String[] listeImport;

	private String[] listeImportSub1;

	private String[] listeImportSub2;

	/**
	 * Loaded once in the constructor and read by every method; if loading fails it stays empty, so
	 * every lookup falls back to its default.
	 */
	private Properties basicProperties = null;

    /**
     * SOAP port created by connect(); the last remaining batch is sent through it directly, and
     * each batch thread also receives it.
     */
    private ChronosMaterial material;

	/**
	 * Per-row price working values kept as fields, so run() and berechnePreis exchange them
	 * through the object rather than through parameters.
	 */
	private Double verkaufsPreis;

	private Double einkaufsPreis;

	private Double kalkEinkaufsPreis;

	private Double listenPreis;

	private Double gemeinkosten;

	private Double aufschlag;

	private Double lieferantenRabatt;

	/**
	 * Batch thread started most recently; it must be finished before liste is cleared again.
	 */
	private Thread insertThread;

	/**
	 * One list object handed to every ActebisThread; run() refills it only after the previous
	 * thread has ended, since that thread is still reading it.
	 */
	private MaterialList liste;

	/**
	 * Lazy cache of number to long text, filled on the first findLongtext call.
	 */
	private Properties texte;

	/**
	 * Lazy cache keyed by a line's first tab field, holding the whole line; filled on the first
	 * findCNET call.
	 */
	private Properties cnettexte;

	private Properties stock;

	private boolean loadCnet = false;

	/**
	 * Materials handed over in the current run, counting both full batches and the final
	 * remainder.
	 */
	private int countUpdate = 0;

	/**
	 * Special-offer entries appended by openSonderListe and searched in order by inSonder.
	 */
	private List<AktionMaterial> sonderListe = new ArrayList<AktionMaterial>();


	public MeisterUpdate()
	{
		super();
		basicProperties = new Properties();
		try{
			// A missing settings file is created empty so that load() succeeds and all defaults
			// apply.
			File einstellungen = new File("einstellungen.cfg.txt");
			if(!einstellungen.exists()){
				einstellungen.createNewFile();
			}
			basicProperties.load(new FileInputStream(einstellungen));
		}
		catch(Exception exc){
			exc.printStackTrace();
			logger.error(exc);
		}

		// A missing or empty key gives a single empty prefix, which inListe matches against
		// everything.
		listeImport = basicProperties.getProperty("actebis.gruppen", "").split(";");
		listeImportSub1 = basicProperties.getProperty("actebis.gruppen.sub1", "").split(";");
		listeImportSub2 = basicProperties.getProperty("actebis.gruppen.sub2", "").split(";");

		liste = new MaterialList();

	}

	/**
	 * Called at the start of run(), which sends batches through the port set here. Also replaces
	 * FTP access and stock URL with the settings, falling back to the defaults for missing keys.
	 */
	public void connect()
	{
		// Each call builds a new service and port, so every timer run starts with a fresh binding
		// and handler chain.
		ChronosMaterialService service = new ChronosMaterialService();
		
		material = service.getChronosMaterialPort();
		
		// Stored in UserPasswordInfo; run() also reads them back for the Basic authentication of
		// stock calls.
		UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
		UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));

		logger.info("USERNAME IST : " + UserPasswordInfo.getUsername());
	
		// Keeps the JAX-WS HTTP transport from dumping SOAP messages to the console.
		System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "false");
		
        BindingProvider prov = (BindingProvider)material;
			
		 // set handler for the username
		List<Handler> handlerChain = prov.getBinding().getHandlerChain();
		// The JAX-WS binding returns a copy of its chain, so the handler only takes effect once
		// the modified list is set back.
		handlerChain.add(new UsernameHandler());
		prov.getBinding().setHandlerChain(handlerChain);
		prov.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "https://" + basicProperties.getProperty("whenever.url") + "/Chronos/ws/ChronosMaterial");
        // Request timeout in milliseconds, here five minutes, for large material lists.
        prov.getRequestContext().put("com.sun.xml.ws.request.timeout", 300000);
        
		
		username = basicProperties.getProperty("wortmann.user", "FTP_USER");
		url = basicProperties.getProperty("wortmann.url", "ftp.wortmann.de");
		password = basicProperties.getProperty("wortmann.pass", "FTP_PASSWORD");
		// When whenever.url is missing, the stock URL uses a default host instead.
		insertUrl = "https://" + basicProperties.getProperty("whenever.url", "www.app.example") + "/Chronos/ws/json/Material/setStock/";
	}

	public void run()
	{
		// Reset here so that the count logged at the end covers only this run.
		countUpdate = 0; //Zaehler zuruecksetzen!
		connect();
		Timestamp start = new Timestamp(System.currentTimeMillis());
		Timestamp ende = null;


		File tempfile = null;
		String ID  = null;

			//Preisliste CSV: 
			
			preisliste = new File("MeisterAlleArtikel.csv");
			

				if(preisliste != null)
				{
					// Rows collected for the current batch, until the next line-number boundary or
					// the end of the file.
					MaterialList materialien = new MaterialList();
					try{
						LineNumberReader reader = new LineNumberReader(
								new BufferedReader(
										new InputStreamReader(
												new FileInputStream(preisliste))));
						// The first line is a header and is discarded; the second read yields the
						// first data row.
						String buffer = reader.readLine();
						buffer = reader.readLine();
						while(buffer != null){
							logger.info("Linie: " + reader.getLineNumber());
							String[] temp = buffer.split(";");
							// Rows with up to 6 fields are skipped silently; any row with fewer
							// than 34 fields throws at its first missing index, before it is
							// added, and the catch below drops it.
							if(temp.length > 6)
							{
								try
								{
								
							Material mat = new Material();

									// Column 12, with a decimal comma turned into a point, feeds
									// all four prices, e.g. "10,00" becomes 10.0 for list,
									// purchase and calculated purchase price.
									listenPreis = Double.parseDouble(temp[12].replaceAll(",", "."));
									einkaufsPreis = Double.parseDouble(temp[12].replaceAll(",", "."));
									kalkEinkaufsPreis = Double.parseDouble(temp[12].replaceAll(",", "."));
									// Gross sales price: the column value times meister.csvmwst,
									// with 1.19 as the default, so 10.0 gives about 11.9.
									verkaufsPreis = Double.parseDouble(temp[12].replaceAll(",", ".")) * Double.parseDouble(basicProperties.getProperty("meister.csvmwst","1.19"));
									BigDecimal vkBig = new BigDecimal(verkaufsPreis);
									// HALF_UP to two places on the exact binary value, e.g. a raw
									// 11.899999999999999 is stored as 11.9.
									verkaufsPreis = vkBig.setScale(2, RoundingMode.HALF_UP).doubleValue();

									mat.setListprice(listenPreis);
									mat.setPurchaseprice(einkaufsPreis);
									mat.setCalcpurchaseprice(kalkEinkaufsPreis);
									mat.setSalesprice(verkaufsPreis);
									
									mat.setText(temp[1]);
									if(temp.length > 21){
										// Long and public text are both the column 24 and column 3
										// texts, each wrapped in a paragraph tag.
										mat.setTextlong("<p>" + temp[24] + "</p>" + "<p>" + temp[3] + "</p>");
										mat.setPublictext("<p>" + temp[24] + "</p>" + "<p>" + temp[3] + "</p>");
									}
									else{
										mat.setTextlong("");
										mat.setPublictext("");
									}
									// Quotes are stripped from the number, which serves as the
									// stock URL key and as the basis for the prefix filter;
									// vendornumber below keeps the raw value.
									mat.setNumber(temp[0].replaceAll("\"", ""));
									mat.setPackageunit(temp[18]);
									// Plus signs are removed from the group codes.
									mat.setMaingroup(temp[23].replaceAll("\\+", ""));
									mat.setSubgroup(temp[33].replaceAll("\\+", ""));
									mat.setSubgroup1("");
									mat.setEancode(temp[19]); //EAN als Strichcode!
									mat.setVendor("Meister");
									mat.setVisible(Boolean.parseBoolean(basicProperties.getProperty("meister.public", "false")));
									mat.setDescription(temp[24] + " " + temp[3]);
									mat.setVendorname("Meister");
									mat.setVendornumber(temp[0]);
									mat.setPictureurl("");

									//Stock
									
									String lagerort = "114";
									
									// Quantity is the digits of column 6, or 0 when it is empty;
									// e.g. "12 Stk" gives ".../Meister/A1/114/12", while a value
									// without digits leaves the last segment empty.
									String tempUrl = insertUrl + "Meister" + "/" + mat.getNumber() + "/"  + lagerort + "/" + ("".equals(temp[6])?"0":temp[6].replaceAll("[^0-9]", "")); 

									// The stock call is made only when meister.lager is true; it
									// happens before the prefix filter, so excluded articles are
									// still reported.
									if(Boolean.parseBoolean(basicProperties.getProperty("meister.lager", "false"))){
										
										logger.info("LAGERURL: " + tempUrl);
										
										try{
											URL url = new URL(tempUrl); 
											HttpsURLConnection connection = (HttpsURLConnection) url.openConnection(); //Open Url Connection  
											String encoding = Base64.getEncoder().encodeToString((UserPasswordInfo.getUsername() + ":" + UserPasswordInfo.getPassword()).getBytes()); //Specify Authentication  
											connection.setRequestProperty("Authorization", "Basic " + encoding);  
											BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
											// Reading the response sends the request; its content
											// is ignored.
											r.readLine();
											r.close();
											r = null;
											connection.disconnect();
											connection = null;
										}
										catch(Exception exc){
											// A failed stock call is logged, and the row is still
											// imported.
											logger.error("STOCK error:  " + tempUrl, exc);
										}
									}
									tempUrl = null;

									boolean doImport = true;

									try{
										//Import anhand Kennzeichnung (ersten 2 Stellen)
										if(mat.getNumber().startsWith("NL") || mat.getNumber().startsWith("CH") || mat.getNumber().startsWith("FR"))
											doImport = false;
									}
									catch(Exception exc){
										exc.printStackTrace();
									}
									
									//Hier kommt der Import in die Liste
									if(doImport){
										materialien.getListe().add(mat);

									}
									logger.info("Meister ADD: " + mat.getNumber());

									mat = null;
								if(reader.getLineNumber() % Integer.parseInt(basicProperties.getProperty("meister.count", "100")) == 0){
									if(insertThread != null){
										logger.info("Grabber Thread wait");

										// The previous thread may still be sending liste; clearing
										// it before the join would change the data under that
										// thread.
										if(insertThread.isAlive()){
											insertThread.join();
										}
									}
									liste.getListe().clear();
									// The rows are copied into the shared list, so materialien can
									// be cleared and refilled while the thread sends.
									liste.getListe().addAll(materialien.getListe());
									countUpdate += materialien.getListe().size();
									materialien.getListe().clear();
									// The flag from textimport (default true) is passed with the
									// batch, as in the final direct send.
									insertThread = new ActebisThread(material, liste, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));
									insertThread.start();

									logger.info("Wortmann: Row: " + reader.getLineNumber());
								}
								
								}
								catch(Exception exc)
								{
									// A failing row is only printed; the loop goes on with the
									// next line.
									exc.printStackTrace();


								}

							}

							temp = null;
							buffer = reader.readLine();
						}

						
						reader.close();
						// The remainder is sent directly from this thread, not through a batch
						// thread, once the last batch thread has finished.
						if(insertThread != null && insertThread.isAlive()){
							insertThread.join();
						}
						if(materialien.getListe().size() > 0){
							// Sent synchronously through the port, so run() returns only after the
							// last rows are delivered.
							material.addMaterialListe(materialien, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));
							countUpdate += materialien.getListe().size();
						}
						materialien.getListe().clear();

					}
					catch(Exception exc)

			{
				exc.printStackTrace();
				logger.error(exc);

			}
		}


		logger.info("Wortmann FERTIG!");
		logger.info("Wortmann FERTIG COUNT " + countUpdate);

		// Elapsed milliseconds shifted by the zone's raw offset, so the local-time Timestamp
		// prints as a duration, e.g. 90 seconds shows as 1970-01-01 00:01:30.0.
		Timestamp zeit = new Timestamp(System.currentTimeMillis() - start.getTime() - TimeZone.getDefault().getRawOffset());

		logger.info("Zeit: " + zeit);
	}

	/**
	 * Downloads pricelist-1.txt.zip in one piece into memory and writes it to a new temp file;
	 * that file is returned even if connecting or downloading failed, and null is returned only
	 * when it could not be created.
	 */
	private File downloadEDFTPClient()
	{
		int reply = 0;


		// open the connection
		FileTransferClient client = new FileTransferClient();
		File tempfile = null;
		try
		{
			client.setRemoteHost(url);
			client.setUserName(username);
			client.setPassword(password);
			// Created before connecting, so a failed connection still yields an existing, empty
			// file.
			tempfile = File.createTempFile("wortmann", "peacok.zip");

			// connect to the server
			client.connect();
			logger.info("Connected to " + url + ".");

			if(client.isConnected())
			{
				FileOutputStream fileOut = new FileOutputStream(tempfile);
				logger.info("Logged in");
				client.setContentType(FTPTransferType.BINARY);
				logger.info("Download start: ");
				try {
					fileOut.write(client.downloadByteArray("pricelist-1.txt.zip"));

					fileOut.close();
				} catch (IOException e) {
					System.err.println(e.toString());
				}

				logger.info("Download end: " + tempfile.getPath());


			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.error(e);
		}
		catch (FTPException e)
		{
			e.printStackTrace();
			logger.error(e);
		}
		finally{
			try {
				// Runs on every path so the FTP session is closed even after a failed transfer.
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e);
			} catch (FTPException e) {
				e.printStackTrace();
				logger.error(e);
			}

		}

		return tempfile;

	}


	/**
	 * Writes every entry into the working directory under its entry name, overwriting existing
	 * files and skipping entries that resolve outside it, deletes the archive and returns the last
	 * entry written; null on an I/O error or for an archive without entries.
	 */
	private File entpackeZip(File datei)
	{
		try
		{
			File temp = null;
			byte[] buf = new byte[8192];

			ZipInputStream in = new ZipInputStream(new FileInputStream(datei));
			ZipEntry entry;
			int len;
			while ((entry = in.getNextEntry()) != null)
			{
				logger.info(entry.getName() + " (" + entry.getCompressedSize() + "/" + entry.getSize() + ")");

				File ziel = new File(entry.getName());
				// Entry names are resolved canonically and compared with the working directory, so
				// names using ".." or absolute paths are logged and skipped.
				if(!ziel.getCanonicalFile().toPath().startsWith(new File(".").getCanonicalFile().toPath())){
					logger.error("Eintrag ausserhalb des Arbeitsverzeichnisses: " + entry.getName());
					continue;
				}
				temp = ziel;
				if(temp.exists()){
					temp.delete();
				}
				FileOutputStream out = new FileOutputStream(temp);
				// read() returns -1 at the end of the current entry, not of the archive, so each
				// file receives only its own bytes.
				while ((len = in.read(buf, 0, buf.length)) > -1)
					out.write(buf, 0, len);
				out.close();
				in.closeEntry();
			}
			in.close();
			// The archive is deleted only after all entries were written; on an I/O error it stays
			// in place.
			datei.delete();
			return temp;
		}
		catch (IOException e)
		{
			System.err.println(e.toString());
		}
		return null;
	}

	/**
	 * Runs a single import synchronously, outside any timer, and exits with status 0 whether or
	 * not an exception occurred.
	 */
	public static void main(String args[])
	{

		try
		{
			MeisterUpdate material = new MeisterUpdate();
			material.run();

		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			logger.error(exc);
		}
		
		System.exit(0);



	}

	/**
	 * Reads listenPreis, einkaufsPreis and verkaufsPreis from the fields and writes back markup,
	 * overhead, calculated purchase price, supplier discount and a net sales price derived from a
	 * rounded gross price; errors are logged and leave the fields partly updated.
	 */
	private void berechnePreis(String artnr, String gruppe){
		try{
			Double[] prs = {50d, 100d, 200d, 300d, 500d, 1000d};
			Double[] gmk = {Double.parseDouble(basicProperties.getProperty("preis.gmkBis50", "5")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis100", "5")),
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis200", "5")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis300", "5")),
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis500", "5")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis1000", "5"))};
			Double[] auf = {Double.parseDouble(basicProperties.getProperty("preis.aufBis50", "40")), Double.parseDouble(basicProperties.getProperty("preis.aufBis100", "20")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis200", "18")), Double.parseDouble(basicProperties.getProperty("preis.aufBis300", "15")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis500", "10")), Double.parseDouble(basicProperties.getProperty("preis.aufBis1000", "7"))};
			
			lieferantenRabatt = 0d;

			aufschlag = Double.parseDouble(basicProperties.getProperty("preis.aufStandard", "7"));
			gemeinkosten = Double.parseDouble(basicProperties.getProperty("preis.gmkStandard", "5"));
			
			// Tier 0 applies to list prices up to 50, including zero and negative ones, unless the
			// loop below finds a higher tier.
			aufschlag = auf[0];
			gemeinkosten = gmk[0];
			// A list price above a threshold up to the next takes the upper one's values, e.g. 150
			// and 200 use aufBis200 (18) and gmkBis200; above 1000 the last tier applies.
			for(int i = 1; i < prs.length;i++){
				// Each tier covers a half-open range (prs[i-1], prs[i]], so for a list price of
				// 100 only the aufBis100 tier matches.
				if(listenPreis <= prs[i] && listenPreis > prs[i-1]){
					aufschlag = auf[i];
					gemeinkosten = gmk[i];
				}
			}
			if(listenPreis > prs[5]){
				aufschlag = auf[5];
				gemeinkosten = gmk[5];
			}
			if(listenPreis == null || listenPreis.equals(new Double(0))){
				// A zero list price becomes -1 so the discount below does not divide by zero.
				listenPreis = -1d;
			}

			// Discount in percent against the list price, e.g. list 100 and purchase 80 give
			// 100/100*80-100 = -20.
			lieferantenRabatt = 100/listenPreis*einkaufsPreis - 100;

			// Overhead added as a percentage, e.g. 80 with 5 percent gives 84.
			kalkEinkaufsPreis = einkaufsPreis+einkaufsPreis/100*gemeinkosten;
			if(!Boolean.parseBoolean(basicProperties.getProperty("wortmann.uvp", "false")))
			{
				// Without wortmann.uvp the sales price is the calculated purchase price plus
				// markup, e.g. 84 at 20 percent gives 100.8; with uvp the incoming price is kept
				// unless it is missing, zero or not above the purchase price.
				verkaufsPreis = kalkEinkaufsPreis*aufschlag/100 + kalkEinkaufsPreis;
			}
			if(verkaufsPreis == null || verkaufsPreis == 0)
			{
				verkaufsPreis = kalkEinkaufsPreis*aufschlag/100 + kalkEinkaufsPreis;
			}

			if(Boolean.parseBoolean(basicProperties.getProperty("wortmann.uvp", "false")) && verkaufsPreis <= einkaufsPreis){
				verkaufsPreis = kalkEinkaufsPreis*aufschlag/100 + kalkEinkaufsPreis;
			}

			// Gross at a fixed 20 percent, e.g. 100.8 gives 120.96.
			Double tempVKP = verkaufsPreis*1.20;

			// A special-offer match sets the net price to the purchase price plus the listed
			// amount and drops the overhead; inSonder is evaluated twice for the check and the
			// value.
			if(inSonder(artnr, gruppe) > -1){
				gemeinkosten = 0d;
				kalkEinkaufsPreis = einkaufsPreis;
				verkaufsPreis = kalkEinkaufsPreis + inSonder(artnr, gruppe);
				tempVKP = verkaufsPreis*1.20;
				logger.info(artnr + " ist Sonderartikel mit Preis " + tempVKP);
			}

			DecimalFormat df = new DecimalFormat("0");
			// Pattern "0" rounds the gross price to whole units (120.96 gives 121); dividing by
			// 1.20 then yields the net price behind that rounded gross, about 100.83.
			tempVKP = Double.valueOf(df.format(tempVKP));
			tempVKP = tempVKP / 1.20;

			if(!kalkEinkaufsPreis.equals(new Double(0))){
				// Markup recomputed from the rounded price, e.g. 100/84*100.8333-100 gives about
				// 20.04; a zero calculated price gives a markup of 0.
				aufschlag = 100/kalkEinkaufsPreis*tempVKP-100;
			}
			else{
				aufschlag = 0d;
			}
			verkaufsPreis = tempVKP;

		}
		catch(Exception exc){
			exc.printStackTrace();
			logger.error(exc);
		}
	}

	/**
	 * Same flow as the zip download, but for any remote file name and into a temp file ending in
	 * peacok.txt.
	 */
	private File downloadEDFTPClient(String fileName)
	{
		int reply = 0;


		// open the connection
		FileTransferClient client = new FileTransferClient();
		File tempfile = null;
		try
		{
			client.setRemoteHost(url);
			client.setUserName(username);
			client.setPassword(password);
			tempfile = File.createTempFile("wortmannLongtext", "peacok.txt");

			// connect to the server
			client.connect();
			logger.info("Connected to " + url + ".");


			if(client.isConnected())
			{
				FileOutputStream fileOut = new FileOutputStream(tempfile);
				logger.info("Logged in");
				client.setContentType(FTPTransferType.BINARY);
				logger.info("Download start: ");
				try {
					byte[] buf = new byte[32768];
					// The preallocated buffer is replaced by the array returned from the download,
					// which holds the whole file in memory.
					buf = client.downloadByteArray(fileName);
					fileOut.write(buf);	
					fileOut.close();
				} catch (IOException e) {
					System.err.println(e.toString());
				}

				logger.info("Download end: " + tempfile.getPath());


			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.error(e);
		}
		catch (FTPException e)
		{
			e.printStackTrace();
			logger.error(e);
		}
		finally{
			try {
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e);
			} catch (FTPException e) {
				e.printStackTrace();
				logger.error(e);
			}

		}

		return tempfile;

	}

	/**
	 * The first call loads the longtext file (ISO-8859-1, number TAB text) into texte; later calls
	 * only look up values, and an unknown number gives an empty string.
	 */
	private String findLongtext(String number){

		String text = null;

		try{

			boolean notFound = true;
			Timestamp start = new Timestamp(System.currentTimeMillis());
			if(texte == null){
				logger.info("CACHING TEXTE");
				LineNumberReader reader = new LineNumberReader(
						new BufferedReader(
								new InputStreamReader(
										new FileInputStream(longtext), "ISO-8859-1")));
				texte = new Properties();

				//Zeilenaufbau: Nummer<TAB>Text
				String buffer = reader.readLine();
				while(buffer != null){
					String[] temp = buffer.split("\t");
					// Vertical-tab characters in the text are replaced by spaces; a line without a
					// tab throws here, leaving texte only partly filled, and it is not reloaded on
					// later calls because it is no longer null.
					texte.setProperty(temp[0], temp[1].replaceAll(String.valueOf((char)11), " "));
					logger.info("CACHING " + temp[0]);
					buffer = reader.readLine();
				}
				logger.info("CACHING TEXTE END");
			}

		}
		catch(Exception exc){
			exc.printStackTrace();
			logger.error(exc);
		}
		
	
		return texte.getProperty(number, "");
	}


	/**
	 * Looks up the line for number in the tab-separated cnet file, cached on the first call, and
	 * copies picture URL (column 7), short and long text (column 4) and the public text, found
	 * through the column 5 key, into mat.
	 */
	private Material findCNET(Material mat, String number){
		try{
			Timestamp start = new Timestamp(System.currentTimeMillis());
			if(cnettexte == null){
				LineNumberReader reader = new LineNumberReader(
						new BufferedReader(
								new InputStreamReader(
										new FileInputStream(cnet), "ISO-8859-1")));
				cnettexte = new Properties();

				//Nummer in der ersten Spalte, ganze Zeile als Wert
				String buffer = reader.readLine();
				while(buffer != null){
					String[] temp = buffer.split("\t");
					cnettexte.setProperty(temp[0], buffer);
					buffer = reader.readLine();
				}

			}
			if(mat != null){
				if(cnettexte.getProperty(number) != null){
					String[] temp = cnettexte.getProperty(number).split("\t"); 

					// Lines with five to seven fields pass this check but throw at column 7 before
					// any setter runs; the catch logs the error and mat comes back unchanged.
					if(temp.length > 4){
						mat.setPictureurl(temp[7]);
						mat.setText(temp[4]);
						mat.setTextlong(temp[4]);
						String text = findLongtext(temp[5]);
						if(text != null){
							mat.setPublictext(text);
						}
					}
				}
			}
		}
		catch(Exception exc){
			logger.error(exc);
		}

		return mat;
	}
	/**
	 * Runs wget with the FTP credentials embedded in the URL, so the file is saved under its own
	 * name in the working directory; the File for that name is returned whether or not the
	 * download worked.
	 */
	private File downloadWgetFile(String filename){

		File file = new File(filename);

		try{
			ProcessBuilder builder = new ProcessBuilder("wget", "ftp://" + username + ":" + password + "@" + url + "/Preislisten/" + filename);
			for(int i = 0; i < builder.command().size(); i++){
				//Passwort nicht ins Log schreiben
				logger.info(i + ": " + builder.command().get(i).replace(":" + password + "@", ":****@"));
			}
			final Process curProcess = builder.start();

			// Standard output and standard error are drained on separate threads, so wget cannot
			// stall on a full pipe while waitFor() blocks.
			Thread th = new Thread(){
				public void run(){
					InputStream stream = curProcess.getInputStream();
					int input = 0;
					try{
						StringBuilder str = new StringBuilder(); 
						while((input = stream.read())>-1){
							str.append((char)input);
						}
						logger.error("ERROR: " + str.toString());
						logger.info("Input fertig!");
					}
					catch(Exception exc){
						exc.printStackTrace();
					}
				}	
			};

			th.start();

			Thread thError = new Thread(){
				public void run(){
					InputStream stream = curProcess.getErrorStream();
					int input = 0;
					try{
						StringBuilder str = new StringBuilder(); 
						while((input = stream.read())>-1){
							str.append((char)input);
						}
						logger.error("ERROR: " + str.toString());
						logger.info("Error fertig!");
					}
					catch(Exception exc){
						exc.printStackTrace();
					}
				}	
			};

			thError.start();

			try{
				logger.info("DOWNLOADING file: " + filename);
				curProcess.waitFor();
				logger.info("END file: " + filename);

			}

			catch(Exception ex){
				logger.error(ex.toString());
				ex.printStackTrace();
			}

			// A nonzero exit status is only logged; a file left from an earlier download would
			// still be returned.
			if(curProcess.exitValue() > 0){
				logger.error("!!!!!!!!!!!!!!" + filename + " wurde nicht heruntergeladen!!!!!!!!!!!!!!");
			}
		}

		catch(Exception exc){
			logger.error(exc.toString());
			exc.printStackTrace();
		}

		return file;
	}


	/**
	 * True when text, sub1 and sub2 each start with some entry of their own prefix list; an empty
	 * entry matches everything, e.g. gruppen "PC;NB" with both sub lists empty accepts "PC123" and
	 * rejects "AB1".
	 */
	public boolean inListe(String text, String sub1, String sub2){

		boolean retWert = false;

		for(int i = 0; i < listeImport.length;i++){
			if(text.startsWith(listeImport[i])){
				for(int j = 0; j < listeImportSub1.length;j++){
					if(sub1.startsWith(listeImportSub1[j])){
						for(int k = 0; k < listeImportSub2.length;k++){
							if(sub2.startsWith(listeImportSub2[k])){
								retWert = true;
								return retWert;
							}

						}
					}
				}
			}
		}


		retWert = false;

		return retWert;
	}

	/**
	 * Returns the price of the first entry whose number equals the article number or the group, or
	 * -1 when none matches; berechnePreis reads any value above -1 as a match.
	 */
	public Double inSonder(String number, String gruppe){

		for(AktionMaterial mat : sonderListe){
			if(number.equals(mat.getNummer()) || mat.getNummer().equals(gruppe)){
				return mat.getPreis();
			}
		}

		return -1d;
	}


	/**
	 * Reads sonderliste.csv, without a header, as "number;price" with a decimal point; entries are
	 * appended, so loading twice duplicates them, and a malformed line ends reading while keeping
	 * the lines read before it.
	 */
	public void openSonderListe(){

		File l  = new File("sonderliste.csv");

		if(l.exists()){

			try{
				LineNumberReader reader = new LineNumberReader(new FileReader(l));

				String line = reader.readLine();

				while(line != null){
					String[] temp = line.split(";");
					AktionMaterial mat = new AktionMaterial();
					mat.setNummer(temp[0]);
					mat.setPreis(Double.parseDouble(temp[1]));
					sonderListe.add(mat);

					logger.info("ARTNR: " + temp[0] + " mit Preis \u20ac " + temp[1] + " ist Sonderartikel");

					line = reader.readLine();
				}

				reader.close();

			}
			catch(Exception exc){
				logger.error(exc.toString());
				exc.printStackTrace();
			}

		}

	}



}
