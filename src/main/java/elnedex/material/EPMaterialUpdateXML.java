/*
 * Loads a supplier's product catalogue and pushes it into the material web service. Each run reads
 * settings from einstellungen.cfg.txt, configures the service port and process-wide HTTPS
 * defaults, and downloads a ZIP over HTTPS with basic authentication. It then extracts the ZIP
 * into the working directory and streams the extracted XML through the inner SAX handler. The
 * handler builds one Material per product element and prices it with berechnePreis through price
 * fields shared on the outer object. It keeps products whose group passes the ep.gruppen prefix
 * filter, hands full batches to a background thread and leaves the remainder for run to send at
 * the end.
 */
package elnedex.material;

import at.whenever.chronos.ws.ChronosMaterial;
import at.whenever.chronos.ws.ChronosMaterialService;
import at.whenever.chronos.ws.Material;
import at.whenever.chronos.ws.MaterialList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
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
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import main.AktionMaterial;

import elnedex.ActebisThread;
import elnedex.UserPasswordInfo;
import elnedex.UsernameHandler;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Base64;

/**
 * Being a TimerTask lets run be scheduled repeatedly by a Timer; main calls it once directly.
 */
public class EPMaterialUpdateXML extends TimerTask{

    private static final Logger logger=Logger.getRootLogger();
    /**
     * Placeholder defaults that connect replaces with ep.user, ep.pass and ep.url; they remain
     * only if connect fails before reaching those lines.
     */
    private String username="YOUR_EP_USER";
    private String password="YOUR_EP_PASSWORD";
    private String url="https://de.supplier.example/products?stx=productlist";
    /**
     * Set by entpackeZip to the last entry it wrote; null means nothing was extracted and run
     * skips parsing.
     */
    private File preisliste=null;
    private Properties basicProperties=null;
    private ChronosMaterial material;
    /**
     * Per-product price state: startElement fills verkaufsPreis and listenPreis from price
     * elements, berechnePreis derives the rest, the handler copies them into the Material at the
     * end of prices and clears them all at the end of product.
     */
    private Double verkaufsPreis;
    private Double einkaufsPreis;
    private Double kalkEinkaufsPreis;
    private Double listenPreis;
    private Double gemeinkosten;
    private Double aufschlag;
    private Double lieferantenRabatt;
    /**
     * Group id prefixes from ep.gruppen, tested by inListe.
     */
    private String[] listeImport;
    /**
     * The most recently started batch thread; it was given liste, so liste must not be refilled
     * while it is alive.
     */
    private Thread insertThread;
    private MaterialList liste;
    private MaterialList materialien;
    /**
     * Filled by openSonderListe and searched by inSonder.
     */
    List<AktionMaterial> sonderListe=new ArrayList<AktionMaterial>();
    /**
     * Maps group ids to display names, built from alleepgruppen in connect.
     */
    private Properties groupnames=null;
    private boolean debugging=false;
    
    public EPMaterialUpdateXML(){
	
	// A missing config file is created empty so load succeeds and every getProperty falls back to
	// its default; a load failure is only logged, leaving basicProperties empty.
	basicProperties=new Properties();
	try{
	    File einstellungen=new File("einstellungen.cfg.txt");
	    if (!einstellungen.exists()){
		einstellungen.createNewFile();
	    }
	    basicProperties.load(new FileInputStream(einstellungen));	    	
	    
	} catch(Exception exc){
	    exc.printStackTrace();
	    logger.error(exc);
	}
    }
    
        
    /**
     * Must run before downloading, since url, username, password, listeImport and groupnames are
     * only loaded from the config here.
     */
    public void connect() throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException {
	ChronosMaterialService service=new ChronosMaterialService();       
	material = service.getChronosMaterialPort();
	// The service credentials are stored in UserPasswordInfo and UsernameHandler is appended; the
	// chain has to be set back on the binding for the added handler to take effect.
	UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
	UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));
	System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "false");   
	 
	BindingProvider prov = (BindingProvider) material;
	List<Handler> handlerChain = prov.getBinding().getHandlerChain();
	handlerChain.add(new UsernameHandler());
	prov.getBinding().setHandlerChain(handlerChain);
	// The endpoint is built from whenever.url, overriding the address the generated service would
	// use.
	prov.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "https://" + basicProperties.getProperty("whenever.url") + "/Chronos/ws/ChronosMaterial");
	
	url=basicProperties.getProperty("ep.url");
	username=basicProperties.getProperty("ep.user");
	password=basicProperties.getProperty("ep.pass");
	// With ep.gruppen unset, splitting the empty default yields one empty string, and since every
	// string starts with "", inListe then accepts every group.
	listeImport=basicProperties.getProperty("ep.gruppen", "").split(";");
	liste=new MaterialList();   
	    groupnames=new Properties();
	    // Items are id=name pairs separated by semicolons; an item without '=' is skipped and text
	    // after a second '=' is dropped.
	    String []groups=basicProperties.getProperty("alleepgruppen","").split(";");
	    for (int i=0; i<groups.length; i++){
		String item=groups[i];		
		String []split=item.split("=");
		if (split.length>1){
		    groupnames.setProperty(split[0], split[1]);
		}
	    }
    }
    
    public void run() {
	
	// Update Material (all articles):
	
	Timestamp start=new Timestamp(System.currentTimeMillis());
	Timestamp ende=null;
	File tempfile=null;
	String ID = null;
		
	
	
	// The steps depend on each other in this order: HTTPS defaults and connect before the
	// download, extraction before parsing. A failure in one step is only logged, and later steps
	// still run with whatever state exists.
	this.setHTTPSVerifier();
	try{
	    connect();
	} catch(InstantiationException ex){
	    logger.error(ex);
	} catch(IllegalAccessException ex){
	    logger.error(ex);
	} catch(ClassNotFoundException ex){
	    logger.error(ex);
	} catch(IOException ex){
	    logger.error(ex);
	}
	try{
	    tempfile=downloadHTTPSClient();
	} catch(MalformedURLException e1){
	    e1.printStackTrace();
	    logger.error(e1);
	}
	// tempfile is null only when opening the connection or creating the temp file failed.
	if (tempfile!=null){
	    entpackeZip(tempfile);
	    tempfile.delete();
	}
	
	if (preisliste!=null){
	    try{
		
		// A new list per run; the handler adds to it and moves full batches out.
		materialien=new MaterialList();
		SAXParserFactory saxParserFactory=SAXParserFactory.newInstance();
		SAXParser saxParser=saxParserFactory.newSAXParser();

		EPSaxHandler saxHandler=new EPSaxHandler();
		long startTime=System.currentTimeMillis();
		saxParser.parse(new InputSource(new FileReader(preisliste)), saxHandler);
		long endTime=System.currentTimeMillis();
		logger.debug("Element count: "+saxHandler.getElementCount());
		logger.debug("Execution time: "+(endTime-startTime)+" millis");
		// Products left after the last full batch are sent here in this thread, with textimport
		// (default true) as the flag.
		if (materialien.getListe().size()>0){
		     material.addMaterialListe(materialien, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));
		}
		materialien.getListe().clear();
		
	    } catch(Exception exc){
		exc.printStackTrace();
		
	    }
	}
	
	
	logger.info("EP FERTIG!");
	
	// Subtracting the raw zone offset makes the local-time rendering of the Timestamp read as the
	// elapsed time: 90 s in a zone one hour ahead gives 90000-3600000 ms, shown as 00:01:30.
	Timestamp zeit=new Timestamp(System.currentTimeMillis()-start.getTime()-TimeZone.getDefault().getRawOffset());
	logger.info("Zeit: "+zeit);	
	
    }
    
    private void setHTTPSVerifier(){
	
	// The Authenticator reads username and password when a challenge arrives, so the values loaded
	// by connect are used.
	Authenticator.setDefault(new Authenticator(){
		@Override
		protected PasswordAuthentication getPasswordAuthentication(){
		    return new PasswordAuthentication(username, password.toCharArray());
		    
		}
	    });
	
	    // Install the default trust managers (the trust store of javax.net.ssl.trustStore)
	 
	try{
	    // init with null key and trust managers selects the default ones.
	    SSLContext sc = SSLContext.getInstance("SSL");
	    SSLContext.setDefault(sc);
	    logger.info("RANDOM BEG");
	    
	    sc.init(null, null, new SecureRandom());
	    logger.info("RANDOM END");
	    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	} catch(NoSuchAlgorithmException e1){
	    e1.printStackTrace();
	    logger.error(e1);
	} catch(KeyManagementException e){
	    e.printStackTrace();
	    logger.error(e);
	}
	// Called only for a host name that does not match its certificate: logged and refused
	HostnameVerifier hv = new HostnameVerifier() {
		@Override
		public boolean verify(String urlHostName, SSLSession session) {
		    logger.info("Warning: URL Host: " + urlHostName + " vs. "
                           + session.getPeerHost());
		    return false;
		}
	    };
	// These defaults are process-wide and apply to every HttpsURLConnection opened afterwards.
	HttpsURLConnection.setDefaultHostnameVerifier(hv); 
    }
    
    
    
    /**
     * Streams the response body into a new temp file and returns it. A read failure is only
     * logged, so the file may be empty or partial; null is returned only when opening the
     * connection or creating the temp file fails.
     */
    private File downloadHTTPSClient() throws MalformedURLException {
	
	int reply=0;
	URL requestURI=new URL(url);
	File tempfile=null;
	
	setHTTPSVerifier();
	try{
	    HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();
	    
	    // The Authorization header is sent up front as "Basic " plus Base64 of user:password,
	    // bytes taken in the platform default charset.
	    con.setRequestProperty("Authorization", "Basic "+Base64.getEncoder().encodeToString((username+":"+password).getBytes()));
	    tempfile=File.createTempFile("EPMaterial", "content.zip");
	    logger.info("Connected to "+url+"");
	    // getResponseCode sends the request; the status is logged but not checked, and on an error
	    // status getInputStream throws, the inner catch logs it and the file stays empty.
	    logger.info("RESPONSECODE: "+con.getResponseCode());
	    logger.info("CONTENTTYPE: "+con.getContentType());
	    FileOutputStream fileOut=new FileOutputStream(tempfile);
		
		logger.info("Logged in");
		int readValue;
		
		logger.info("Download start: ");
		try{
		    InputStream inStream=con.getInputStream();		    
		    readValue=inStream.read();

		    // Copies one byte per read call until read returns -1 at end of stream.
		    while (readValue>-1){
			fileOut.write(readValue);
			
			readValue=inStream.read();
		    }
		    
		    inStream.close();		    
		    fileOut.close();
		    
		} catch(IOException e){
		    logger.info(e.toString());
		}
		logger.info("Download end: "+tempfile.getPath());
		
		
		
	} catch(IOException e){
	    e.printStackTrace();
	    logger.error(e);
	}
	return tempfile;
    }
    
    
    
    /**
     * Each entry is written to a path relative to the working directory, replacing an existing
     * file; preisliste ends up at the last entry written, so with several entries only that one is
     * parsed.
     */
    private void entpackeZip(File datei) {
	try{
	    // Entpacken legt die Datei aucf den Pfad inkl. Datenpfad ab...
	    byte[] buf=new byte[8192];
	    
	    ZipInputStream in=new ZipInputStream(new FileInputStream(datei));
	    while (true){
		ZipEntry entry=in.getNextEntry();
		if (entry==null){
		    break;
		}
		logger.info(entry.getName()+" ("+entry.getCompressedSize()+"/"+entry.getSize()+")");
		File ziel=new File(entry.getName());
		// An entry name such as ../x resolves outside the working directory and is skipped with an
		// error, leaving preisliste unchanged.
		if (!ziel.getCanonicalFile().toPath().startsWith(new File(".").getCanonicalFile().toPath())){
		    logger.error("Eintrag ausserhalb des Arbeitsverzeichnisses: "+entry.getName());
		    continue;
		}
		preisliste=ziel;
		if (preisliste.exists()){
		    preisliste.delete();
		}
		FileOutputStream out=new FileOutputStream(preisliste);
		int len;
		// Copies in 8192-byte chunks; read returns -1 at the end of the current entry, not of the
		// archive.
		while ((len=in.read(buf, 0, buf.length))>-1){
		    out.write(buf, 0, len);
		}
		out.close();
		in.closeEntry();
	    }
	    in.close();
	} catch(IOException e){
	    System.err.println(e.toString());
	    e.printStackTrace();
	    logger.error(e);
	}
	logger.info("Datei eintpackt!");	
    }

    /**
     * Runs one update in this thread, then exits with status 0 even after a caught failure.
     */
    public static void main(String []args){
	try{
	    EPMaterialUpdateXML material=new EPMaterialUpdateXML();
	    material.run();
	} catch(Exception exc){
	    exc.printStackTrace();
	    logger.error(exc);
	}
	System.exit(0);
    }
    
    /**
     * Derives purchase, calculated purchase and sales price from listenPreis and verkaufsPreis and
     * writes them back into the shared fields. Any exception, such as a malformed config number,
     * is logged and leaves the fields partly updated.
     */
    private void berechnePreis(String artnr, String gruppe){
	
	try{
	    Double[] prs={50d,100d,200d,300d,500d,1000d};
	    Double[] gmk={Double.parseDouble(basicProperties.getProperty("preis.gmkBis50","5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis100","5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis200","5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis300","5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis500","5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis1000","5.0"))};
	    Double[] auf={Double.parseDouble(basicProperties.getProperty("preis.aufBis50","40.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis100","20.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis200","5.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis300","1.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis500","1.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis1000","1.0"))};	
	    // ep.rabatt is a percentage added to the list price, so the default -2 lowers it by 2
	    // percent. The standard rates read next are replaced at once by the first band, so the
	    // band tables decide.
	    lieferantenRabatt=Double.parseDouble(basicProperties.getProperty("ep.rabatt","-2.0"));
	    aufschlag=Double.parseDouble(basicProperties.getProperty("preis.aufStandard","7.0"));
	    gemeinkosten=Double.parseDouble(basicProperties.getProperty("preis.gmkStandard","5.0"));
	    aufschlag=auf[0];
	    gemeinkosten=gmk[0];
	    // A price strictly between two bounds takes the upper bound's index: 150 lies between 100
	    // and 200 and takes index 2, by default aufschlag 5 and gemeinkosten 5. A price at or
	    // below 50, or exactly on a bound such as 100 or 1000, keeps index 0; above 1000 uses
	    // index 5.
	    for (int i=1; i<prs.length; i++){
		if (listenPreis<prs[i] && listenPreis>prs[i-1]){
		    aufschlag=auf[i];
		    gemeinkosten=gmk[i];
		}
	    }

	    if (listenPreis>prs[5]){
		aufschlag=auf[5];
		gemeinkosten=gmk[5];
	    }



	    // A zero list price becomes -1 after the band choice, so the rebate back-calculation below
	    // does not divide by zero.
	    if (listenPreis==null || listenPreis.equals(new Double(0))){
		listenPreis=-1d;
	    }
	    
	    // With list 150, rebate -2 and gemeinkosten 5: einkaufsPreis is 150/100*-2+150 = 147, the
	    // rebate recomputes to 100/150*147-100 = -2, and kalkEinkaufsPreis is 147+7.35 = 154.35.
	    einkaufsPreis=listenPreis/100d*lieferantenRabatt+listenPreis;
	    lieferantenRabatt=100d/listenPreis*einkaufsPreis-100d;
	    kalkEinkaufsPreis=einkaufsPreis+einkaufsPreis/100d*gemeinkosten;
	    Double tempVKP=verkaufsPreis;
	    // Without a supplied price, the sales price is kalk plus aufschlag percent, 154.35*1.05 =
	    // 162.07, and the working value times 1.2 is 194.48; a supplied price is taken as the
	    // working value unchanged.
	    if (verkaufsPreis==null || verkaufsPreis==0){
		verkaufsPreis=kalkEinkaufsPreis*aufschlag/100d+kalkEinkaufsPreis;
		tempVKP=verkaufsPreis*1.2d;
	    }
	    // A special-list match by article number or group drops the overhead and adds the special
	    // amount to the purchase price.
	    if (inSonder(artnr, gruppe)>-1){ /* Sonder Preisliste mit Sonderpreis*/
		gemeinkosten=0d;
		kalkEinkaufsPreis=einkaufsPreis;
		verkaufsPreis=kalkEinkaufsPreis+inSonder(artnr, gruppe);
		tempVKP=verkaufsPreis*1.2d;
		logger.info(artnr+" ist Sonderartikel mit Preis "+tempVKP);
	    }
	    // Rounds to whole units with DecimalFormat's half-even default: 194.48 becomes 194,
	    // divided by 1.2 gives 161.67, and aufschlag is recomputed as 100/154.35*161.67-100 ≈
	    // 4.74.
	    DecimalFormat df=new DecimalFormat("0");
	    tempVKP=Double.valueOf(df.format(tempVKP));
	    tempVKP=tempVKP/1.2d; /* zurück auf netto*/
	    if (!kalkEinkaufsPreis.equals(new Double(0))){
		aufschlag=100d/kalkEinkaufsPreis*tempVKP-100d;
	    } else{
		aufschlag=0d;
	    }

	    verkaufsPreis=tempVKP;
	} catch(Exception exc){
	    logger.error("Berechne Preise error: "+exc.toString());
	    exc.printStackTrace();
	}

    }    
    
    /**
     * Reads sonderliste.csv if present, one "number;amount" per line, where number is an article
     * number or a group id. A malformed line throws and stops reading; entries added before it
     * stay.
     */
    public void openSonderListe(){
	File l=new File("sonderliste.csv");
	if (l.exists()){
	    try{
		LineNumberReader reader=new LineNumberReader(new FileReader(l));
		String line=reader.readLine();
		while (line!=null){
		    String []temp=line.split(";");
		    AktionMaterial mat=new AktionMaterial();
		    mat.setNummer(temp[0]);
		    mat.setPreis(Double.parseDouble(temp[1]));
		    sonderListe.add(mat);
		    logger.info("ARTNR: "+temp[0]+" mit Preis € "+temp[1]+" ist Sonderartikel");
		    line=reader.readLine();
		}
		reader.close();
	    } catch(Exception exc){
		logger.error(exc.toString());
		exc.printStackTrace();
	    }
	}
    }
    
    /**
     * The first entry matching the article number or the group wins; -1 means no match, which is
     * why callers test for greater than -1.
     */
    public Double inSonder(String number, String gruppe){
	for (AktionMaterial mat : sonderListe){
	    if (number.equals(mat.getNummer()) || mat.getNummer().equals(gruppe)){
		return mat.getPreis();
	    }
	}
	return -1d;
    }
    
    /**
     * True as soon as the text starts with any configured prefix.
     */
    public boolean inListe(String text){
	for (int i=0; i<listeImport.length; i++){
	    if (text.startsWith(listeImport[i])){
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Elements are recognised by qualified name. text holds character data since the previous end
     * tag, mat is non-null only between a product's start and end, and the attributes and
     * manufacturer flags mark open blocks so the right name element is chosen.
     */
    private class EPSaxHandler extends DefaultHandler {
	private int elementCount;
	
	private int indent=0;
	private StringBuilder text=new StringBuilder();
	private Material mat=null;
	private boolean attributes=false;
	private boolean manufacturer=false;
	private boolean hasName=false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	    // A new product resets the flags; its price fields were already cleared at the previous
	    // product's end.
	    if ("product".equalsIgnoreCase(qName)) {
		elementCount++;
		logger.info("Adding Material: "+elementCount+" CACHED: "+materialien.getListe().size());
		mat=new Material();		
		this.attributes=false;
		this.manufacturer=false;
		this.hasName=false;
	    }
	    if ("category-link".equalsIgnoreCase(qName) && mat!=null){
		mat.setMaingroup(attributes.getValue("id"));
	    }
	    if ("price".equals(qName) && mat!=null){
		if ("ZEVP".equalsIgnoreCase(attributes.getValue("type"))){
		    verkaufsPreis=Double.parseDouble(attributes.getValue("value"));
		}
		// Both type spellings are accepted after trimming, and either sets the list price.
		if("ZVK0".equalsIgnoreCase(attributes.getValue("type").trim()) || "ZVKO".equalsIgnoreCase(attributes.getValue("type").trim())){
		    listenPreis=Double.parseDouble(attributes.getValue("value"));
		    logger.info("Listenpreis ist: "+attributes.getValue("value"));
		}
	    }    
	    if ("tax".equalsIgnoreCase(qName) && "Mwst".equalsIgnoreCase(attributes.getValue("type"))){
		mat.setMwstpercent(Double.parseDouble(attributes.getValue("value")));
	    }
	    // this.attributes is the flag; the parameter of the same name hides it in this method.
	    if ("attributes".equalsIgnoreCase(qName)){
		this.attributes=true;
	    }
	    if ("manufacturer".equalsIgnoreCase(qName)){
		this.manufacturer=true;
	    }
	    
	    if (debugging){
		StringBuilder deb=new StringBuilder();
		// indent grows per start tag and shrinks at the matching end tag, giving the nesting depth
		// of the debug log.
		indent+=1;
		for (int i=0; i<indent; i++){
		    deb.append("\t");
		}
		deb.append("<"+qName+"");
		for (int i=0; i<attributes.getLength(); i++){
		    for (int j=0; j<indent; j++){
			deb.append("\t");
		    }
		    deb.append("ATT["+i+"]: "+attributes.getQName(i)+"="+attributes.getValue(i));
		}
		deb.append(">");
		logger.info("XML: "+deb.toString());
		deb.setLength(0);
	    }
	    
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {    
	    // SAX may deliver one text run in several calls, so the pieces are appended.
	    text.append(new String(ch, start, length));
	    super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	    
	    
	    if (debugging){
		StringBuilder deb=new StringBuilder();				
		
		for (int i=0; i<indent; i++){
		    deb.append("\t");
		}		    
		deb.append("T: "+text.toString().trim()+" :T ");
		logger.info("XML: "+deb.toString());
		deb.setLength(0);
		for (int i=0; i<indent; i++){
		    deb.append("\t");
		}
		deb.append("</"+qName+">");
		logger.info("XML: "+deb.toString());
		deb=null;
		indent-=1;
	    }
	    if ("product-id".equalsIgnoreCase(qName) && mat!=null){
		mat.setNumber(text.toString().trim());
	    }
	    if ("content-unit".equalsIgnoreCase(qName) && mat!=null){
		mat.setPackageunit(text.toString().trim());
	    }
	    if ("ean".equalsIgnoreCase(qName) && mat!=null){
		mat.setEancode(text.toString().trim());
	    }
	    
	    // Only the first name outside attributes and manufacturer blocks becomes the description;
	    // hasName stops later ones.
	    if ("name".equalsIgnoreCase(qName) && mat!=null && !hasName && !attributes && !manufacturer){
		logger.info("DESCRIPTION: "+text.toString().trim());
		mat.setDescription(text.toString().trim());
		hasName=true;
	    }
	    if ("name".equals(qName) && manufacturer){
		mat.setVendorname(text.toString().trim());
	    }
	    if ("manufacturer-product-id".equals(qName) && manufacturer){
		mat.setVendornumber(text.toString().trim());
	    }
	    
	    
	    if ("ean".equalsIgnoreCase(qName) && mat!=null){
		mat.setEancode(text.toString().trim());
	    }
	    
	    if ("text".equalsIgnoreCase(qName) && mat!=null){
		mat.setText("<p>"+text.toString().trim()+"</p>");
		mat.setTextlong("<p>"+text.toString().trim()+"</p>");
		mat.setPublictext("<p>"+text.toString().trim()+"</p>");
	    }
	    // At the end of prices the price elements have been seen, so berechnePreis runs and its
	    // results are copied; without a list price the product gets no prices and is not kept at
	    // product end.
	    if ("prices".equalsIgnoreCase(qName) && mat!=null){
		if (listenPreis!=null){
		    berechnePreis(mat.getNumber(), mat.getMaingroup());
		    mat.setListprice(listenPreis);
		    mat.setPurchaseprice(einkaufsPreis);
		    mat.setCalcpurchaseprice(kalkEinkaufsPreis);
		    mat.setSalesprice(verkaufsPreis);
		} else{
		    logger.error(mat.getNumber()+" Listenpreis ist null: "+listenPreis);
		}
	    }
	    
	    if ("attributes".equalsIgnoreCase(qName)){
		this.attributes=false;
	    }
	    if ("manufacturer".equalsIgnoreCase(qName)){
		this.manufacturer=false;
	    }
	    if ("image".equals(qName)){
		String url="http://de.supplier.example/images/"+text.toString().trim();
		mat.setPictureurl(url);
	    }
	    
	    if ("product".equals(qName) && mat!=null){
		
		mat.setVendor("Electronic Partner");		
		mat.setVisible(Boolean.parseBoolean(basicProperties.getProperty("ep.public", "false")));
		// The group id is mapped to its name, falling back to the id itself; a missing id becomes
		// "null". inListe tests the id before mapping.
		String maingroup=String.valueOf(mat.getMaingroup());
		mat.setMaingroup(groupnames.getProperty(maingroup, maingroup));
		mat.setSubgroup(mat.getVendorname());
		if (inListe(maingroup) && listenPreis!=null){		    
		    materialien.getListe().add(mat);		    
		}
		mat=null;
		try{
		    // More than ep.count products (default 200, so 201) start a batch. The previous thread
		    // was given the same liste, so it is joined before liste is cleared and refilled;
		    // materialien is emptied so parsing goes on.
		    if (materialien.getListe().size()>Integer.parseInt(basicProperties.getProperty("ep.count","200"))){
			if (insertThread!=null){
			    logger.info("Grabber Thread wait");
			    if (insertThread.isAlive()){
				insertThread.join();
			    }
			}
			liste.getListe().clear();
			liste.getListe().addAll(materialien.getListe());
			materialien.getListe().clear();
			insertThread=new ActebisThread(material, liste, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));			
			insertThread.start();

		    }
		    // Clearing these stops the next product inheriting prices; a null verkaufsPreis makes
		    // berechnePreis compute one.
		    listenPreis=null;
		    lieferantenRabatt=null;
		    einkaufsPreis=null;
		    gemeinkosten=null;
		    kalkEinkaufsPreis=null;
		    aufschlag=null;
		    verkaufsPreis=null;
		} catch(Exception exc){
		    exc.printStackTrace();

		}	
	    }
	    // Clearing at every end tag means an element's text holds only what follows its last child
	    // element.
	    text.setLength(0);
	    super.endElement(uri, localName, qName);
	}
    
	/**
	 * Number of product start tags seen.
	 */
	public int getElementCount(){
	    return elementCount;
	}

    }

    /**
     * Joins ep.picBase (default ".") and picUrl by plain concatenation and reports whether that
     * local file exists; both outcomes are logged at error level.
     */
    private boolean checkUrl(String picUrl){
	URLConnection connection=null;
	try{
	    String url=basicProperties.getProperty("ep.picBase",".")+picUrl;
	    File datei=new File(url);
	    if (datei.exists()){
		logger.error(url+" found !!!");
		return true;
	    } else{
		logger.error("ErrorcheckUrl: "+url);
	    }
	} catch(Exception exc){
	    exc.printStackTrace();
	}
	return false;
    }
    
}
