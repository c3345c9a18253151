/*
 * Reads a tab-separated supplier price list and imports its rows as materials into a SOAP material
 * web service. The constructor loads settings from einstellungen.cfg.txt, and run() calls
 * connect() to set up TLS, the service port and the FTP credentials before reading the file. For
 * each row, run() loads the raw price into shared fields, berechnePreis() rewrites those fields
 * with overhead, markup and rounding, and run() then copies them into a Material. Rows are batched
 * and handed to a background insert thread, and the remaining rows are sent directly at the end.
 * The FTP, wget, unzip and long-text helpers share the same credential and cache fields.
 */
package techdata;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.DecimalFormat;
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

import elnedex.ActebisThread;
import elnedex.UserPasswordInfo;
import elnedex.UsernameHandler;

import org.apache.log4j.Logger;

public class techDataMaterialUpdate extends TimerTask{
	
	private static Logger logger= Logger.getRootLogger();
	
	/**
	 * Placeholder credentials; connect() overwrites all three from tech.user, tech.pass and
	 * tech.url, and they become null if those keys are missing.
	 */
	private String username="USERNAME";
	private String password="PASSWORD";
	private String url="ftp.supplier.example";
	
	
	private File preisliste=null;
	private File cnet=null;
	private File longtext=null;
	
	private Properties basicProperties=null;
	
	
	/**
	 * Service port built in connect(); both the insert threads and the final direct upload in
	 * run() use it.
	 */
	private ChronosMaterial material;
	/**
	 * The price fields are per-row scratch state: run() seeds them, berechnePreis() rewrites them,
	 * and run() reads them back, so they are only meaningful between those calls for the same row.
	 */
	private Double verkaufsPreis;
	private Double einkaufsPreis;
	private Double kalkEinkaufsPreis;
	private Double listenPreis;
	private Double gemeinkosten;
	private Double aufschlag;
	private Double lieferantenRabatt;
	
	private Thread insertThread;
	/**
	 * Batch list handed to each insert thread; run() refills it only after joining the previous
	 * thread, so the list is never cleared while a thread may still be using it.
	 */
	private MaterialList liste;
	
	/**
	 * Long-text cache keyed by article number, filled on the first findLongtext() call and never
	 * reloaded.
	 */
	private Properties texte;
	private String[] listeImport;
	
	
	/**
	 * Creates the settings file if it is absent so that load() finds a file instead of failing;
	 * load errors are only logged, leaving the properties empty.
	 */
	public techDataMaterialUpdate(){
		basicProperties=new Properties();
		
		try{
			File einstellungen=new File("einstellungen.cfg.txt");
			if(!einstellungen.exists()){
				einstellungen.createNewFile();
			}
			basicProperties.load(new FileInputStream(einstellungen));
		}catch(Exception exc){
			exc.printStackTrace();
			logger.error(exc);
		}
		
		
		// With tech.gruppen unset, "".split(";") yields one empty string, and since every text
		// starts with "", inListe() then accepts every group.
		listeImport = basicProperties.getProperty("tech.gruppen", "").split(";");
		liste=new MaterialList();
	}
	
	
	/**
	 * Must run before any service call, because it sets the process-wide TLS defaults, the port,
	 * its endpoint, the authentication handler and the FTP fields.
	 */
	public void connect(){
		
        // Install the default trust managers (the trust store of javax.net.ssl.trustStore)
        try {
        	SSLContext sc = SSLContext.getInstance("SSL");
            
            SSLContext.setDefault(sc);
            
            
            logger.info("RANDOM BEG");
            sc.init(null, null, new SecureRandom());
            logger.info("RANDOM END");
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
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
		        logger.info("Warning: URL Host: "+urlHostName+" vs. "+session.getPeerHost());
		        return false;
		    }
		};
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
		
		ChronosMaterialService service = new ChronosMaterialService();
		material = service.getChronosMaterialPort();
		
		// The service credentials go into static holders, presumably read by UsernameHandler when
		// it builds request headers.
		UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
		UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));
		
		
		System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "false");
		
		BindingProvider prov = (BindingProvider) material;
		// JAX-WS returns a copy of the handler chain, so the modified list has to be set back, or
		// the handler would never run.
		List<Handler> handlerChain = prov.getBinding().getHandlerChain();
		handlerChain.add(new UsernameHandler());
		prov.getBinding().setHandlerChain(handlerChain);
		
		// The endpoint is always HTTPS, built from the whenever.url host; the host part is null if
		// that key is missing.
		prov.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "https://"+basicProperties.getProperty("whenever.url")+"/Chronos/ws/ChronosMaterial");
		 
		// Request timeout in milliseconds: 300000 ms is five minutes per call, which covers large
		// batch uploads.
		prov.getRequestContext().put("com.sun.xml.ws.request.timeout", 300000);
 		
		 username=basicProperties.getProperty("tech.user");
		 url=basicProperties.getProperty("tech.url");
		 password=basicProperties.getProperty("tech.pass");
	}
	

	public void run(){
		
		Timestamp start=new Timestamp(System.currentTimeMillis());
		Timestamp ende=null;
		File tempfile=null;
		
		String ID=null;
		
		// The price list path is fixed here, so the null check below always passes.
		preisliste=new File("123456_TD-ProductData_20030101.txt");
		
		this.connect();
		
		if(preisliste!=null){
			
			
			// Textfile einlesen
			MaterialList materialien=new MaterialList();
			try{
				LineNumberReader reader=new LineNumberReader(new BufferedReader(new InputStreamReader(new FileInputStream(preisliste),"Cp1252")));
				// The first line is a header and is discarded; LineNumberReader keeps counting it,
				// so the first data row reports line number 2.
				String buffer=reader.readLine();
				
				buffer=reader.readLine();
				while(buffer!=null){
					String[] temp=buffer.split("\t");
					
					
					// Only rows with at least 39 columns are used, because indexes up to 38 are
					// read; shorter rows are skipped silently.
					if(temp.length>38){
						Material mat=new Material();
						// All four prices start from the same column 34, with a decimal comma
						// turned into a point; berechnePreis() then derives the purchase,
						// calculated and sales prices from it.
						this.listenPreis=Double.parseDouble(temp[34].replaceAll(",","."));
						this.einkaufsPreis=Double.parseDouble(temp[34].replaceAll(",","."));
						this.kalkEinkaufsPreis=Double.parseDouble(temp[34].replaceAll(",","."));
						this.verkaufsPreis=Double.parseDouble(temp[34].replaceAll(",","."));
						
						this.berechnePreis();
						
						mat.setListprice(this.listenPreis);
						
						mat.setPurchaseprice(this.einkaufsPreis);
						mat.setCalcpurchaseprice(this.kalkEinkaufsPreis);
						
						mat.setSalesprice(this.verkaufsPreis);
						
						mat.setText(temp[4]+"<p>"+"("+temp[37]+" STK) auf Lager</p>");
						
						mat.setTextlong(temp[7]);
						mat.setPublictext(temp[7]);
						
						mat.setNumber(temp[0]);
						mat.setPackageunit("ST");
						mat.setMaingroup(temp[8].replaceAll("/", "-"));
						mat.setSubgroup(temp[9].replaceAll("/", "-"));
						mat.setSubgroup1(temp[9].replaceAll("/", "-"));
						mat.setEancode(temp[2]);
						mat.setVendor("TechData");
						mat.setDescription(temp[4]);
						mat.setVendorname(temp[3]);
						mat.setVendornumber(temp[1]);
						
						
						// Status value "9" in column 38 always hides the material; for any other
						// value, visibility comes from ep.public, which defaults to false.
						if("9".equals(temp[38])){
							mat.setVisible(false);
						}else{
							mat.setVisible(Boolean.parseBoolean(basicProperties.getProperty("ep.public","false")));
						}
						
						
						if(this.inListe(temp[8])){
							materialien.getListe().add(mat);
							
							logger.info("IMPORT TECHDATA["+mat.getNumber()+"]");
						}
						
						
						// The batch handoff happens only when a usable row falls on a line number
						// that is a multiple of 500; if such a line is short, the batch keeps
						// growing until the next qualifying row.
						if((reader.getLineNumber()%500)==0){
							
							if(this.insertThread!=null){
								logger.info("Grabber Thread wait");
								// Waiting for the previous thread before touching this.liste keeps
								// at most one insert running at a time.
								insertThread.join();
							}
							this.liste.getListe().clear();
							this.liste.getListe().addAll(materialien.getListe());
							
							materialien.getListe().clear();
							
							this.insertThread=new ActebisThread(material, this.liste,Boolean.parseBoolean(basicProperties.getProperty("textimport","true")));
							this.insertThread.start();
							
							logger.info("TECHDATA: Row: "+reader.getLineNumber());
						}
					}
					buffer=reader.readLine();
				}
				
				// Joining here lets the last background batch finish before the remainder is sent
				// on this thread.
				if(this.insertThread!=null && this.insertThread.isAlive()){
					insertThread.join();
				}
				if(materialien.getListe().size()>0){
					// The leftover rows, at most one batch, are uploaded synchronously with the
					// same textimport flag.
					material.addMaterialListe(materialien,Boolean.parseBoolean(basicProperties.getProperty("textimport","true")));
				}
				materialien.getListe().clear();
				
				preisliste.delete();
			}catch(Exception exc){
				exc.printStackTrace();
				logger.error(exc);
			}
			
			
			
		}

		
		logger.info("TECHDATA FERTIG!");
		
		// Subtracting the raw zone offset makes the local-time print of the timestamp show the
		// elapsed time; 90 s appears as 00:01:30.
		Timestamp zeit=new Timestamp(System.currentTimeMillis()-start.getTime()-TimeZone.getDefault().getRawOffset());
		logger.info("Zeit: "+zeit);
	}
	
	
	/**
	 * This is a prefix match against each configured group, so the entry "12" accepts groups "12",
	 * "123" and "12-A".
	 */
	public boolean inListe(String text){
		for(int i=0;i<this.listeImport.length;i++){
			if(text.startsWith(this.listeImport[i])){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Creates the temp file before connecting, so a file path is returned even when the connection
	 * or download fails, possibly pointing to an empty file.
	 */
	private File downloadEDFTPClient(){
		int reply=0;
		FileTransferClient client =new FileTransferClient();


		File tempfile=null;
		
		try{
			client.setRemoteHost(url);
			client.setUserName(username);
			client.setPassword(password);
			tempfile= File.createTempFile( "actebis", "peacok.zip" );
			client.connect();
			logger.info("Connected to "+url+".");
			if(client.isConnected()){
				FileOutputStream fileOut=new FileOutputStream(tempfile);
				logger.info("Logged in");
				client.setContentType(FTPTransferType.BINARY);
				
				logger.info("Download start: ");
				try{
					// The whole remote archive is held in memory as one byte array before it is
					// written.
					fileOut.write(client.downloadByteArray("pricelist-1.txt.zip"));
					fileOut.close();
				}catch(IOException e){
					 System.err.println(e.toString());
				}
				logger.info("Download end: "+tempfile.getPath());
			}
		}catch (IOException e){
			e.printStackTrace();
			logger.error(e);
			}
		 		catch (FTPException e){
		 			e.printStackTrace();
		 			logger.error(e);
		 		}
		 		finally{
		 			try{
			 			client.disconnect();
			 		}catch(IOException e){
			 			e.printStackTrace();
			 			logger.error(e);
			 		}
		 		
		 		catch(FTPException e){
		 			e.printStackTrace();
		 			logger.error(e);
		 		}
		 	}
		 return tempfile;
	}
	
	
	/**
	 * Extracts every entry into the working directory under its entry name, overwriting existing
	 * files, then deletes the archive; it returns the last extracted file, or null on an I/O
	 * error.
	 */
	private File entpackeZip(File datei){
		try{
			File temp=null;
			final int BUFFER = 8192;
			byte[] buf = new byte[BUFFER];
		
			ZipInputStream in = new ZipInputStream(new FileInputStream(datei));
			ZipEntry entry;
		    while((entry = in.getNextEntry()) != null) {
		      logger.info(entry.getName() + " (" +
		        entry.getCompressedSize() + "/" + entry.getSize() + ")");
		      
		      File ziel=new File(entry.getName());
		      // Compares canonical paths, so a name such as "../x" that resolves outside the
		      // working directory is skipped rather than written.
		      if(!ziel.getCanonicalFile().toPath().startsWith(new File(".").getCanonicalFile().toPath())){
		    	  logger.error("Eintrag ausserhalb des Arbeitsverzeichnisses: "+entry.getName());
		    	  continue;
		      }
		      temp=ziel;
		      if(temp.exists()){
		    	  temp.delete();
		      }
		      
		      FileOutputStream out = new FileOutputStream(temp);
		      
		      int len;
		      // Copies in 8 KB chunks until read() reports the end of the current entry.
		      while ((len = in.read(buf, 0, buf.length)) > -1) {
		    	  out.write(buf, 0, len);
		      }
		      
		      
		      out.close();
		      in.closeEntry();
		      
		      

		    }
		    in.close();
		    datei.delete();
		 
		  return temp;
		  
		 }catch(IOException e){
		 System.err.println(e.toString());
		 }
		return null;
	}
	
	
	public static void main(String[] args) {
		try{
			
			techDataMaterialUpdate material=new techDataMaterialUpdate();
			material.run();
		}catch(Exception exc){
			exc.printStackTrace();
			logger.error(exc);
		}
		
		// Exits with status 0 even after a failure, because run() and this method catch and log
		// their exceptions.
		System.exit(0);
	}


	/**
	 * Chooses an overhead and markup percentage by price band, applies them, then rounds the gross
	 * price (net ×1.2) to a whole number. Example: list 150 falls in (100,200] with overhead 5 and
	 * markup 18, so calc = 150+7.5 = 157.5 and net = 157.5+28.35 = 185.85. The gross is 223.02,
	 * which becomes 223, so net = 185.83 and the markup is recomputed as about 17.99.
	 */
	private void berechnePreis(){
		try{
			Double[] prs={50.0,100.0,200.0,300.0,500.0,1000.0};
			
			Double[] gmk={
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis50","5.0")),
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis100","5.0")),
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis200","5.0")),
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis300","5.0")),
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis500","5.0")),
					Double.parseDouble(basicProperties.getProperty("preis.gmkBis1000","5.0"))};
			
			Double[] auf={
					Double.parseDouble(basicProperties.getProperty("preis.aufBis50","40.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis100","20.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis200","18.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis300","15.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis500","10.0")),
					Double.parseDouble(basicProperties.getProperty("preis.aufBis1000","7.0"))};
			
			lieferantenRabatt=0.0;
			
	
			
			aufschlag=Double.parseDouble(basicProperties.getProperty("preis.aufStandard","7.0"));
			gemeinkosten=Double.parseDouble(basicProperties.getProperty("preis.gmkStandard","5.0"));;
			
			// Band 0 is the default, so prices up to and including 50, as well as zero or negative
			// prices, use the first tier.
			aufschlag=auf[0];
			gemeinkosten=gmk[0];
			
			for(int i=1;i<prs.length;i++){
				if(this.listenPreis<=prs[i] &&
						this.listenPreis>prs[i-1]){
					aufschlag=auf[i];
					gemeinkosten=gmk[i];
				}
			}
			
			// Prices above 1000 fall outside the loop ranges and take the last tier.
			if(this.listenPreis>prs[5]){
				aufschlag=auf[5];
				gemeinkosten=gmk[5];
			}
			
			if(this.listenPreis==null || this.listenPreis.equals(new Double(0))){
				// Replacing a zero list price with -1 avoids dividing by zero in the discount
				// formula.
				this.listenPreis=-1D;
			}
	
			lieferantenRabatt=(100/this.listenPreis*this.einkaufsPreis)-100;
			
			kalkEinkaufsPreis=this.einkaufsPreis+(this.einkaufsPreis/100*gemeinkosten);
			verkaufsPreis=(kalkEinkaufsPreis*aufschlag/100)+kalkEinkaufsPreis;
		
			//Korrektur des VKP auf volle Zahlen (brutto)
		
			Double tempVKP=this.verkaufsPreis*1.2;
			DecimalFormat df=new DecimalFormat("0");
			// DecimalFormat("0") rounds half-even, so a gross of 222.5 becomes 222 and 223.5
			// becomes 224.
			tempVKP=Double.valueOf(df.format(tempVKP));
			tempVKP=tempVKP/1.2;
		
			if(!this.kalkEinkaufsPreis.equals(new Double(0))){
				aufschlag=(100/this.kalkEinkaufsPreis*tempVKP)-100;
			}else{
				aufschlag=0D;
			}
			this.verkaufsPreis=tempVKP;
		}catch(Exception exc){
			exc.printStackTrace();
			logger.error(exc);
		}
		
	}
	
	
	/**
	 * Works like the archive download but fetches a named remote file into a temp file with a
	 * different name; the 32 KB buffer is replaced by the downloaded array.
	 */
	private File downloadEDFTPClient(String fileName){
		int reply=0;
		FileTransferClient client =new FileTransferClient();


		File tempfile=null;
		
		try{
			client.setRemoteHost(url);
			client.setUserName(username);
			client.setPassword(password);
			tempfile= File.createTempFile( "actebisLongtext", "peacok.txt" );
			client.connect();
			logger.info("Connected to "+url+".");
			if(client.isConnected()){
				FileOutputStream fileOut=new FileOutputStream(tempfile);
				logger.info("Logged in");
				client.setContentType(FTPTransferType.BINARY);
				
				logger.info("Download start: ");
				try{
					int size=1024 * 32 ;
					byte[] buf=new byte[size];
					
					buf=client.downloadByteArray(fileName);
					fileOut.write(buf);
					fileOut.close();
				}catch(IOException e){
					 System.err.println(e.toString());
				}
				logger.info("Download end: "+tempfile.getPath());
			}
		}catch (IOException e){
			e.printStackTrace();
			logger.error(e);
			}
		 		catch (FTPException e){
		 			e.printStackTrace();
		 			logger.error(e);
		 		}
		 		finally{
		 			try{
			 			client.disconnect();
			 		}catch(IOException e){
			 			e.printStackTrace();
			 			logger.error(e);
			 		}
		 		
		 		catch(FTPException e){
		 			e.printStackTrace();
		 			logger.error(e);
		 		}
		 	}
		 return tempfile;
	}
	
	/**
	 * Builds the cache on the first call from the tab-separated longtext file, using column 0 as
	 * the key and column 1 as the text. Later calls only look up the number, and an unknown number
	 * gives null.
	 */
	private String findLongtext(String number){
		String text=null;
		try{
			
			boolean notFound=true;
			Timestamp start=new Timestamp(System.currentTimeMillis());
			if(texte==null){
				logger.info("CACHING TEXTE");
				LineNumberReader reader=new LineNumberReader(new BufferedReader(new InputStreamReader(new FileInputStream(longtext),"ISO-8859-1")));
				texte=new Properties();
				String buffer=reader.readLine();
				
				while(buffer!=null){
					String[] temp=buffer.split("\t");
					
					// Character 11 (vertical tab) is turned into a space. A line without a tab
					// throws here, which ends the caching with the entries read so far, and the
					// cache is not retried.
					texte.setProperty(temp[0], temp[1].replaceAll(String.valueOf((char)11), " "));
					logger.info("CACHING "+temp[0]);
					buffer=reader.readLine();
					
				}
				logger.info("CACHING TEXTE END");
				
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
			logger.error(exc);
		}
		
		return texte.getProperty(number);
	}

	/**
	 * Runs wget in the working directory with the credentials embedded in the FTP URL. It returns
	 * a File for the plain file name whether or not the download succeeded, and a failure shows
	 * only in the log.
	 */
	private File downloadWgetFile(String filename){
		File file=new File(filename);
		
		try{
			ProcessBuilder builder=new ProcessBuilder("wget","ftp://"+username+":"+password+"@"+url+"/"+filename);

			for(int i=0;i<builder.command().size();i++){
				String argument=builder.command().get(i);
				// hide the FTP password in the log
				if(password!=null && !password.isEmpty()){
					// Masking each argument before logging keeps the password, which is embedded
					// in the URL, out of the log.
					argument=argument.replace(password, "****");
				}
				logger.info(i+": "+argument);
			}

			
			final Process curProcess=builder.start();
			
			// The stdout and stderr readers drain both pipes, so wget cannot block on a full
			// output buffer while waitFor() is waiting.
			Thread th=new Thread(){
				public void run(){
					
					
					try{
						

						InputStream stream= curProcess.getInputStream();
						int input =0;
				
						StringBuilder str=new StringBuilder();
						while((input=stream.read())>-1){
							str.append((char)input);
						}
						
						
						
						logger.error("ERROR: "+str.toString());
						logger.info("Input fertig!");
						
					}catch(Exception exc){
						exc.printStackTrace();
					}
				}
			};
			
			th.start();
			
			Thread thError=new Thread(){
				public void run(){
					
					
					try{
						
						InputStream stream= curProcess.getErrorStream();
						int input =0;
				
						StringBuilder str=new StringBuilder();
						while((input=stream.read())>-1){
							str.append((char)input);
						}
						
						
						
						logger.error("ERROR: "+str.toString());
						logger.info("Error fertig!");
						
					}catch(Exception exc){
						exc.printStackTrace();
					}
				}
			};
			
			thError.start();
			
			
			try{
				logger.info("DOWNLOADING file: "+filename);
				curProcess.waitFor();
				logger.info("END file: "+filename);
				
			}catch(Exception ex){
				
				logger.error(ex.toString());
				ex.printStackTrace();
				
			}
			
			
			// A non-zero exit code from wget marks a failed download; it is logged, and the file
			// is still returned.
			if(curProcess.exitValue()>0){
				logger.error("!!!!!!!!!!!!!!"+filename+" wurde nicht heruntergeladen!!!!!!!!!!!!!!");
				
			}
		}catch(Exception exc){
		
			logger.error(exc.toString());
			exc.printStackTrace();
		}
		
		return file;
	}
	
	

}
