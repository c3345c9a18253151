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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import main.AktionMaterial;

import org.apache.log4j.Logger;

import java.util.Base64;

public class ActebisMaterialUpdate extends TimerTask

{

	private static Logger logger = Logger.getRootLogger();  

	private String insertUrl = "https:///Chronos/ws/json/Material/setStock/";

	private String username = "example_user";

	private String password = "PASSWORD_PLACEHOLDER";

	private String url = "ftp.supplier.example";

	private File preisliste = null;

	private File cnet = null;

	private File longtext = null;
	
	private String[] listeImport;

	private String[] listeImportSub1;

	private String[] listeImportSub2;

	private Properties basicProperties = null;

	private ChronosMaterial material;

	private Double verkaufsPreis;

	private Double einkaufsPreis;

	private Double kalkEinkaufsPreis;

	private Double listenPreis;

	private Double gemeinkosten;

	private Double aufschlag;

	private Double lieferantenRabatt;

	private Thread insertThread;

	private MaterialList liste;

	private Properties texte;

	private Properties cnettexte;

	private Properties stock;
	
	private boolean loadCnet=false;

	private int countUpdate = 0;
	
	private List<AktionMaterial> sonderListe = new ArrayList<AktionMaterial>();

	public ActebisMaterialUpdate() {

		basicProperties = new Properties();
		try {
			File einstellungen = new File("einstellungen.cfg.txt");
			if (!einstellungen.exists()) {
				einstellungen.createNewFile();
			}
			basicProperties.load(new FileInputStream(einstellungen));
		} catch (Exception exc) {
			exc.printStackTrace();
			logger.error(exc);
		}
		listeImport = basicProperties.getProperty("actebis.gruppen", "").split(
				";");
		listeImportSub1 = basicProperties.getProperty("actebis.gruppen.sub1", "")
				.split(";");
		listeImportSub2 = basicProperties.getProperty("actebis.gruppen.sub2", "")
				.split(";");
		liste = new MaterialList();

	}

	public void connect() {

		// Install the default trust managers (the trust store of javax.net.ssl.trustStore)
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			SSLContext.setDefault(sc);
			logger.info("RANDOM BEG");
			sc.init(null, null, new java.security.SecureRandom());
			logger.info("RANDOM END");
			HttpsURLConnection.setDefaultSSLSocketFactory(sc
				.getSocketFactory());

		} catch (NoSuchAlgorithmException e1) {

			e1.printStackTrace();
			logger.error(e1);
		} catch (KeyManagementException e) {
			e.printStackTrace();
			logger.error(e);
		}

		// Called only for a host name that does not match its certificate: logged and refused
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String urlHostName, SSLSession session) {
				logger.info("Warning: URL Host: " + urlHostName + " vs. "
					+ session.getPeerHost());
				return false;
			}
		};

		HttpsURLConnection.setDefaultHostnameVerifier(hv);
		ChronosMaterialService service = new ChronosMaterialService();
		material = service.getChronosMaterialPort();

		UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));

		UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));
		logger.info("USERNAME IST : " + UserPasswordInfo.getUsername());
		System.setProperty(
			"com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump",
			"false");
		BindingProvider prov = (BindingProvider) material;

		List<Handler> handlerChain = prov.getBinding().getHandlerChain();
		handlerChain.add(new UsernameHandler());
		prov.getBinding().setHandlerChain(handlerChain);

		prov.getRequestContext()
				.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
					"https://" + basicProperties.getProperty("whenever.url")
					+ "/Chronos/ws/ChronosMaterial");
		prov.getRequestContext().put("com.sun.xml.ws.request.timeout", 300000);

		username = basicProperties.getProperty("actebis.user");

		url = basicProperties.getProperty("actebis.url");

		password = basicProperties.getProperty("actebis.pass");
		
		loadCnet = Boolean.parseBoolean(basicProperties.getProperty("actebis.loadCnet","false"));

		insertUrl = "https://"
				+ basicProperties.getProperty("whenever.url","www.shop.example") + "/Chronos/ws/json/Material/setStock/";

	}

	public void run()

	{
		countUpdate = 0;
		openSonderListe();
		Timestamp start = new Timestamp(System.currentTimeMillis());
		Timestamp ende = null;
		File tempfile = null;
		String ID = null;
		connect();

		tempfile = downloadWgetFile("pricelist-1.txt.zip");
		preisliste = entpackeZip(tempfile);

		tempfile.delete();
		
		if(loadCnet){		

		cnet = downloadWgetFile("cnet-product-de.txt.zip");
		cnet = entpackeZip(cnet);

		longtext = downloadWgetFile("cnet-text-de.txt.zip");
		longtext = entpackeZip(longtext);
		}
		try{
		downloadStock();
		}catch(Exception exc){
			logger.error("StockdownloadERror",exc);
		}
		if (preisliste != null) {
			MaterialList materialien = new MaterialList();
			try {
				LineNumberReader reader = new LineNumberReader(
						new BufferedReader(new FileReader(preisliste)));

				String buffer = reader.readLine();
				while (buffer != null) {

					String[] temp = buffer.split("\t");
					if (temp.length > 10) {

						Material mat = new Material();

						listenPreis = Double.parseDouble(temp[6]);
						einkaufsPreis = Double.parseDouble(temp[6]);
						kalkEinkaufsPreis = Double.parseDouble(temp[6]);
						verkaufsPreis = Double.parseDouble(temp[6]);

						berechnePreis(temp[0], temp[10].replaceAll("\\+", ""));

						mat.setListprice(listenPreis);
						mat.setPurchaseprice(einkaufsPreis);
						mat.setCalcpurchaseprice(kalkEinkaufsPreis);
						mat.setSalesprice(verkaufsPreis);
						mat.setText(temp[4]);
						mat.setTextlong(temp[4]);
						mat.setPublictext(temp[4]);
						mat.setNumber(temp[0]);
						mat.setPackageunit("ST");
						mat.setMaingroup(temp[10].replaceAll("\\+", ""));
						mat.setSubgroup(temp[2].replaceAll("\\+", ""));
						mat.setSubgroup1("");
						mat.setEancode(temp[3]);
						mat.setVendor("Actebis");
						mat.setVisible(Boolean.parseBoolean(basicProperties
								.getProperty("actebis.public", "false")));
						mat.setDescription(temp[4]);
						mat.setVendorname(temp[2]);
						mat.setVendornumber(temp[1]);
						if(loadCnet){
						mat = findCNET(mat, temp[0]);
						}
						if (inListe(temp[8], temp[9], temp[10])) {
							String lagerort = "114";
							String tempUrl = insertUrl + "Actebis/"
									+ mat.getNumber() + "/" + lagerort + "/"
									+ (stock != null ? stock.getProperty(mat.getNumber(), "0") : "0");

							if (Boolean.parseBoolean(basicProperties
									.getProperty("actebis.lager", "false"))) {
								try {
									URL url = new URL(tempUrl);
									HttpsURLConnection connection = (HttpsURLConnection) url
											.openConnection();
									connection.setRequestProperty(
										"Authorization",
										"Basic "
												+ Base64.getEncoder()
														.encodeToString((UserPasswordInfo
																.getUsername()
																+ ":" + UserPasswordInfo
																.getPassword())
																.getBytes()));
									BufferedReader r = new BufferedReader(
											new InputStreamReader(connection
													.getInputStream()));
									r.readLine();
									r.close();
									r = null;
									connection.disconnect();
									connection = null;
								} catch (Exception exc) {
									logger.error("STOCK error:  " + tempUrl,
											exc);

								}
							}
							tempUrl = null;
							materialien.getListe().add(mat);
							logger.info("ACTEBIS ADD: " + mat.getNumber());
						}

						if (reader.getLineNumber()
								% Integer.parseInt(basicProperties.getProperty(
									"actebis.count", "100")) == 0) {
							if (insertThread != null) {
								logger.info("Grabber Thread wait");
								if (insertThread.isAlive()) {
									insertThread.join();
								}
							}
							liste.getListe().clear();
							liste.getListe().addAll(materialien.getListe());
							countUpdate = countUpdate
									+ materialien.getListe().size();
							materialien.getListe().clear();

							insertThread = new ActebisThread(material, liste,
									Boolean.parseBoolean(basicProperties
											.getProperty("textimport", "true")));
							insertThread.start();
							logger.info("ACTEBIS: Row: "
									+ reader.getLineNumber());
						}

					}
					buffer = reader.readLine();

				}

				if (insertThread != null && insertThread.isAlive()) {
					insertThread.join();
				}
				if (materialien.getListe().size() > 0) {
					material.addMaterialListe(
						materialien,
						Boolean.parseBoolean(basicProperties.getProperty(
							"textimport", "true")));
					countUpdate = countUpdate + materialien.getListe().size();
				}

				materialien.getListe().clear();

				if (preisliste.exists()) {
					preisliste.delete();
				}
				if (cnet != null && cnet.exists()) {
					cnet.delete();
				}

				if (longtext != null && longtext.exists()) {
					longtext.delete();
				}

			} catch (Exception exc) {
				exc.printStackTrace();
				logger.error(exc);
			}

		}
		logger.info("ACTEBIS FERTIG!");
		logger.info("ACTEBIS FERTIG COUNT " + countUpdate);
		Timestamp zeit = new Timestamp(System.currentTimeMillis()
				- start.getTime() - TimeZone.getDefault().getRawOffset());
		logger.info("Zeit: " + zeit);

	}

	private File downloadEDFTPClient() {
		int reply = 0;
		FileTransferClient client = new FileTransferClient();
		File tempfile = null;
		try {
			client.setRemoteHost(url);
			client.setUserName(username);
			client.setPassword(password);
			tempfile = File.createTempFile("actebis", "peacok.zip");

			client.connect();
			logger.info("Connected to " + url + ".");

			if (client.isConnected()) {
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

		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
		} catch (FTPException e) {
			e.printStackTrace();
			logger.error(e);
		} finally {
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

	private File entpackeZip(File datei) {
		try {
			File temp = null;
			byte[] buf = new byte[8192];

			ZipInputStream in = new ZipInputStream(new FileInputStream(datei));
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				logger.info(entry.getName() + " ("
						+ entry.getCompressedSize() + "/" + entry.getSize() + ")");

				File ziel = new File(entry.getName());
				if (!ziel.getCanonicalFile().toPath().startsWith(new File(".").getCanonicalFile().toPath())) {
					logger.error("Eintrag ausserhalb des Arbeitsverzeichnisses: " + entry.getName());
					continue;
				}
				temp = ziel;

				if (temp.exists()) {
					temp.delete();
				}

				FileOutputStream out = new FileOutputStream(temp);

				for (int len; (len = in.read(buf, 0, buf.length)) > -1;)
					out.write(buf, 0, len);

				out.close();
				in.closeEntry();
			}
			in.close();

			datei.delete();

			return temp;
		} catch (IOException e) {
			System.err.println(e.toString());
		}

		return null;
	}

	public static void main(String[] args)

	{

		try {
			ActebisMaterialUpdate material = new ActebisMaterialUpdate();

			material.run();
		} catch (Exception exc) {
			exc.printStackTrace();
			logger.error(exc);
		}

		System.exit(0);
	}

	private void berechnePreis(String artnr, String gruppe) {
		try {

			Double prs[] = { 50.0, 100.0, 200.0, 300.0, 500.0, 1000.0 };
			Double gmk[] = {
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis50",
							"5.0")),
					Double.parseDouble(basicProperties
							.getProperty("preis.gmkBis100", "5.0")),
					Double.parseDouble(basicProperties
							.getProperty("preis.gmkBis200", "5.0")),
					Double.parseDouble(basicProperties
							.getProperty("preis.gmkBis300", "5.0")),
					Double.parseDouble(basicProperties
							.getProperty("preis.gmkBis500", "5.0")),
					Double.parseDouble(basicProperties.getProperty(
							"preis.gmkBis1000", "5.0")) };
			Double auf[] = {
					Double.parseDouble(basicProperties.getProperty("preis.aufBis50",
							"40.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis100",
							"20.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis200",
							"18.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis300",
							"15.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis500",
							"10.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis1000",
							"7.0")) };

			lieferantenRabatt = 0.0;

			aufschlag = Double.parseDouble(basicProperties.getProperty(
					"preis.aufStandard", "7.0"));
			gemeinkosten = Double.parseDouble(basicProperties.getProperty(
					"preis.gmkStandard", "5.0"));
			aufschlag = auf[0];
			gemeinkosten = gmk[0];

			for (int i = 1; i < prs.length; i++) {
				if (listenPreis <= prs[i] && listenPreis > prs[i - 1]) {
					aufschlag = auf[i];
					gemeinkosten = gmk[i];
				}
			}
			if (listenPreis > prs[5]) {
				aufschlag = auf[5];
				gemeinkosten = gmk[5];
			}
			if (listenPreis == null || listenPreis.equals(new Double(0))) {
				listenPreis = -1d;
			}
			lieferantenRabatt = 100d / listenPreis * einkaufsPreis - 100d;

			kalkEinkaufsPreis = einkaufsPreis + einkaufsPreis / 100
					* gemeinkosten;
			if (!Boolean.parseBoolean(basicProperties.getProperty(
					"actebis.uvp", "false"))) {
				verkaufsPreis = ((kalkEinkaufsPreis) * aufschlag / 100 + (kalkEinkaufsPreis));
			}
			if (verkaufsPreis == null || verkaufsPreis == 0.0) {
				verkaufsPreis = ((kalkEinkaufsPreis) * aufschlag / 100 + (kalkEinkaufsPreis));
			}

			if (Boolean.parseBoolean(basicProperties.getProperty(
					"actebis.uvp", "false"))
					&& verkaufsPreis <= einkaufsPreis) {
				verkaufsPreis = ((kalkEinkaufsPreis) * aufschlag / 100 + (kalkEinkaufsPreis));
			}

			Double tempVKP = verkaufsPreis * 1.2;
			if (inSonder(artnr, gruppe) > -1d) {
				gemeinkosten = 0d;
				kalkEinkaufsPreis = einkaufsPreis;
				verkaufsPreis = (kalkEinkaufsPreis) + inSonder(artnr, gruppe);
				tempVKP = verkaufsPreis * 1.2;
				logger.info(artnr + " ist Sonderartikel mit Preis " + tempVKP);
			}
			DecimalFormat df = new DecimalFormat("0");
			tempVKP = Double.valueOf(df.format(tempVKP));

			tempVKP = tempVKP / 1.2;

			if (!kalkEinkaufsPreis.equals(new Double(0))) {

				aufschlag = 100d / kalkEinkaufsPreis * tempVKP - 100d;
			} else {
				aufschlag = 0d;
			}

			verkaufsPreis = tempVKP;

		} catch (Exception exc) {
			exc.printStackTrace();
			logger.error(exc);
		}
	}

	private File downloadEDFTPClient(String fileName) {
		int reply = 0;
		FileTransferClient client = new FileTransferClient();
		File tempfile = null;
		try {
			client.setRemoteHost(url);
			client.setUserName(username);
			client.setPassword(password);
			tempfile = File.createTempFile("actebisLongtext", "peacok.txt");

			client.connect();
			logger.info("Connected to " + url + ".");

			if (client.isConnected()) {
				FileOutputStream fileOut = new FileOutputStream(tempfile);
				logger.info("Logged in");
				client.setContentType(FTPTransferType.BINARY);
				logger.info("Download start: ");

				try {

					byte[] buf = new byte[32768];
					buf = client.downloadByteArray(fileName);
					fileOut.write(buf);
					fileOut.close();
				} catch (IOException e) {
					System.err.println(e.toString());
				}
				logger.info("Download end: " + tempfile.getPath());
			}

		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
		} catch (FTPException e) {
			e.printStackTrace();
			logger.error(e);
		} finally {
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

	private String findLongtext(String number) {

		String text = null;
		try {
			boolean notFound = true;

			Timestamp start = new Timestamp(System.currentTimeMillis());

			if (texte == null) {
				logger.info("CACHING TEXTE");
				LineNumberReader reader = new LineNumberReader(new BufferedReader(
						new InputStreamReader(new FileInputStream(longtext),
								"ISO-8859-1")));
				texte = new Properties();

				for (String buffer = reader.readLine(); buffer != null; buffer = reader
						.readLine()) {
					String[] temp = buffer.split("\t");
					texte.setProperty(temp[0],
						temp[1].replaceAll(String.valueOf('\u000b'), " "));

					logger.info("CACHING " + temp[0]);
				}
				logger.info("CACHING TEXTE END");
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			logger.error(exc);
		}

		return texte.getProperty(number, "");
	}

	private Material findCNET(Material mat, String number) {
		try {
			long start = System.currentTimeMillis();

			if (cnettexte == null) {

				LineNumberReader reader = new LineNumberReader(new BufferedReader(
						new InputStreamReader(new FileInputStream(cnet),
								"ISO-8859-1")));
				cnettexte = new Properties();

				for (String buffer = reader.readLine(); buffer != null; buffer = reader
						.readLine()) {
					String[] temp = buffer.split("\t");
					cnettexte.setProperty(temp[0], buffer);
				}
			}
			if (mat != null && cnettexte.getProperty(number) != null) {
				String[] temp = cnettexte.getProperty(number).split("\t");

				if (temp.length > 7) {
					mat.setPictureurl(temp[7]);
					mat.setText(temp[4]);
					mat.setTextlong(temp[4]);
					String text = findLongtext(temp[5]);
					if (text != null) {
						mat.setPublictext(text);
					}

				}
			}
		} catch (Exception exc) {
			logger.error(exc);
		}
		return mat;
	}

	private File downloadWgetFile(String filename) {

		File file = new File(filename);
		try {
			ProcessBuilder builder = new ProcessBuilder("wget","ftp://" + username + ":"
					+ password + "@" + url + "/" + filename);

			for(int i=0; i< builder.command().size(); i++){
				// keep the FTP password out of the log
				String logged = builder.command().get(i);
				if (password != null && !password.isEmpty()) {
					logged = logged.replace(password, "****");
				}
				logger.info(i + ": " + logged);
			}
			
				final Process curProcess = builder.start();
	
				Thread th = new Thread() {
					public void run() {
	
						InputStream stream = curProcess.getInputStream();
	
						int input = 0;
						try {
	
							StringBuilder str = new StringBuilder();
							while ((input = stream.read()) > -1) {
								str.append((char) input);
							}
	
							logger.error("ERROR: " + str.toString());
							logger.info("Input fertig!");
						} catch (Exception exc) {
							exc.printStackTrace();
	
						}
	
					}
				};
				th.start();
	
				Thread thError = new Thread() {
					public void run() {
	
						InputStream stream = curProcess.getErrorStream();
	
						int input = 0;
						try {
	
							StringBuilder str = new StringBuilder();
							while ((input = stream.read()) > -1) {
								str.append((char) input);
							}
	
							logger.error("ERROR: " + str.toString());
							logger.info("Error fertig!");
	
						} catch (Exception exc) {
							exc.printStackTrace();
	
						}
	
					}
				};
				thError.start();
				try {
					logger.info("DOWNLOADING file: " + filename);
					curProcess.waitFor();
					logger.info("END file: " + filename);
				} catch (Exception ex) {
					logger.error(ex.toString());
					ex.printStackTrace();
				}
				if (curProcess.exitValue() > 0) {
					logger.error("!!!!!!!!!!!!!!" + filename + " wurde nicht heruntergeladen!!!!!!!!!!!!!!");
				}
	
		} catch (Exception exc) {
			logger.error(exc.toString());
			exc.printStackTrace();
		}
		return file;
	}

	public boolean inListe(String text, String sub1, String sub2) {

		boolean retWert = false;
		for (int i = 0; i < listeImport.length; i++) {
			if (text.startsWith(listeImport[i])) {
				for (int j = 0; j < listeImportSub1.length; j++) {
					if (sub1.startsWith(listeImportSub1[j])) {
						for (int k = 0; k < listeImportSub2.length; k++) {
							if (sub2.startsWith(listeImportSub2[k])) {
								return true;
							}
						}
					}
				}
			}

		}

		return false;
	}

	private void downloadStock() throws FileNotFoundException, IOException {
		File stockFile = downloadWgetFile("stock.txt");

		LineNumberReader reader = new LineNumberReader(new FileReader(
				stockFile));
		stock = new Properties();
		String temp = reader.readLine();
		while (temp != null) {
			String[] temp2 = temp.split("\t");
			logger.info("STOCK " + temp2[0] + " amount: " + temp2[1]);
			stock.setProperty(temp2[0], temp2[1]);
			temp = reader.readLine();
		}

		stockFile.delete();
	}

	public Double inSonder(String number, String gruppe) {
		for (AktionMaterial mat : sonderListe) {
			if (number.equals(mat.getNummer()) || mat.getNummer().equals(gruppe)) {
				return mat.getPreis();
			}
		}
		return -1d;
	}

	public void openSonderListe() {

		File l = new File("sonderliste.csv");
		if (l.exists()) {
			try {
				LineNumberReader reader = new LineNumberReader(new FileReader(l));
				for (String line = reader.readLine(); line != null; line = reader
						.readLine()) {
					String[] temp = line.split(";");
					AktionMaterial mat = new AktionMaterial();
					mat.setNummer(temp[0]);
					mat.setPreis(Double.parseDouble(temp[1]));
					sonderListe.add(mat);
					logger.info("ARTNR: " + temp[0] + " mit Preis \u20AC "
							+ temp[1] + " ist Sonderartikel");
				}
				reader.close();
			} catch (Exception exc) {
				logger.error(exc.toString());
				exc.printStackTrace();
			}
		}

	}

}
