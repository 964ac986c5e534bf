/*
 * Wraps the REST calls a print client makes to its server, all through one shared Jersey
 * WebResource that configure builds from the base URI in PropertiesManager. Each request method
 * builds that resource if it is null, then makes up to three attempts at a request to an endpoint
 * path read from PropertiesManager. It returns the mapped response, or null once all three
 * attempts fail. cancel, checkALA, checkVersion, confirm, getPrinters, getRevokedPrinters,
 * printerIP and selectedUnit set the resource to null after a success, so the next call rebuilds
 * it with 32 KiB chunking. send always rebuilds it with chunking off and leaves it in place for
 * any later call that does not reset it.
 */
package main;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.LoggingFilter;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.ws.rs.core.MediaType;

import messages.AuthMessage;
import messages.AuthResponse;
import messages.CancelMessage;
import messages.CancelResponse;
import messages.ConfirmMessage;
import messages.ConfirmResponse;
import messages.DriverErrorMessage;
import messages.IsALAResponse;
import messages.JobStateMessage;
import messages.JobStateResponse;
import messages.NewJobMessage;
import messages.NewJobResponse;
import messages.PrinterProfileMessage;
import messages.PrinterProfileResponse;
import messages.PrintersResponse;
import messages.PrintersRevocationResponse;
import messages.SelectedUnitMessage;
import messages.SelectedUnitResponse;
import messages.TokenMessage;
import messages.UploadJobResponse;
import messages.VersionResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

import util.FileTransformer;
import util.io.CountingInputStream;

/**
 * Comunicacion con el servidor
 */

public class ServerCommunicator {
	
	private static final Logger logger = Logger.getLogger(ServerCommunicator.class);
		
	/**
	 * Shared by every request method. A null value means the next call must run configure first.
	 * Methods that set it to null after a success force that rebuild.
	 */
	private WebResource service;
	
	//Media Type
    private static final String mediaType = MediaType.APPLICATION_JSON.intern();
 	
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static ServerCommunicator instance;
    	
	// Evita la instanciacion desde fuera (singleton)
	private ServerCommunicator()
	{
	}
	
	
	// singleton
    public static final ServerCommunicator getInstance()
    {
    	if(instance == null)
    		instance = new ServerCommunicator();	
    	return instance;
    }

    
	/**
	 * Envio de AuthMessage, para autenticacion con el servidor
	 * @param messages AuthMessage
	 * @return AuthResponse, null if the connection fails
	 */
    public AuthResponse authentication(AuthMessage message)
 	{
 		logger.info("[" + this.getClass().getSimpleName() + "] Authenticating... ");
 		
       	// Builds the chunked client on first use. If configure fails it only logs, and service
       	// stays null. The service.path call below then throws a NullPointerException, which the
       	// catch handles like a failed connection.
       	if(service==null)
       		configure(false);
       	
       	// Up to three attempts. A failure when r is 0 or 1 moves on to the next attempt, and a
       	// failure at r = 2 logs and returns null. For example, two timeouts followed by a success
       	// return the third response.
       	for( int r = 0; r < 3; r++) {
	       	try  
	        {			
				AuthResponse response = service
							.path(PropertiesManager.getPathAuth())
			                .accept(mediaType)
			                .type(mediaType)
			                .post(AuthResponse.class, message);
				
				logger.info("[" + this.getClass().getSimpleName() + "]  ...done");
				// Unlike cancel, this keeps service, so the next call reuses the same client and
				// connection settings.
				return response;
			}
	        catch (Exception e)
	        {
	        	if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while authentication.", e);
	            
	            return null;
	        }
       	}
       	// Every attempt either returns or continues, and the third failure returns, so this line
       	// is reached only as far as the compiler is concerned.
       	return null;
 	}
    
    
    /**
	 * Envio de CancelMessage, informa al servidor de la cancelcion del trabajo en curso
	 * @param CancelMessage
	 * @return CancelResponse
	 */
    public CancelResponse cancel(CancelMessage message)
 	{
    	StringBuilder info = new StringBuilder("[" + this.getClass().getSimpleName() + "] Doing cancelation of the work (" );
		// message.jobId is read before the try, so a null message throws to the caller instead of
		// being retried.
		info.append(message.jobId).append(")...");
 		logger.info(info.toString());
 		
       	if(service==null)
       		configure(false);
		
       	for( int r = 0; r < 3; r++) {	
	       	try  
	        {			
				CancelResponse response = service
						.path(PropertiesManager.getPathCancel())
						.accept(mediaType)
				        .type(mediaType)
				        .post(CancelResponse.class, message);
				
				logger.info("[" + this.getClass().getSimpleName() + "]  ...done");
				// Dropping service after a success makes the next call build a fresh client
				// through configure(false). System.gc only requests a collection.
				service = null;
				System.gc();
				return response;
			}
	        catch (Exception e)
	        {
	        	if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while doing cancelation.", e);
	            return null;
	        }
       	}
       	return null;
 	}
    
    
    /**
     * comprueba si es la hora de imprimir en modo ALA, es decir, a la inversa
     * @param silenceTag
     * @return IsALAResponse
     */
  	public IsALAResponse checkALA(String silenceTag)
    {
  		if(service==null)
    		configure(false);
  		
  		for( int r = 0; r < 3; r++) {
			try
			{
	  			String path = PropertiesManager.getPathALA();

	  			IsALAResponse response = null;
	  			
	  			// A null or empty tag sends the plain GET. Otherwise the tag is added as the
	  			// silencetag query parameter; for example, tag x requests the ALA path with
	  			// ?silencetag=x.
	  			if (silenceTag != null && !silenceTag.isEmpty()) {
		  			response = service
		    				.path(path)
		    				.queryParam("silencetag", silenceTag)
	    					.accept(mediaType)
						    .type(mediaType)
			                .get(IsALAResponse.class);
		  			logger.info("["+this.getClass().getSimpleName()+"] Silence tag: " + silenceTag);
	  			} else {
	  				response = service
		    				.path(path)
	    					.accept(mediaType)
						    .type(mediaType)
			                .get(IsALAResponse.class);
	  			}
				
				service = null;
				System.gc();
				
				logger.info("[" + this.getClass().getSimpleName() + "] \u00bfis ALA? " + response.isALA);
			
				return response;
			}
	        catch (Exception e)
	        {
	        	// Logged on every failed attempt, including the third, which then also gets the
	        	// final error with the same exception below.
	        	logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while checking ALA. Trying again.", e);
	            
	        	if(r<2) continue;	
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while checking ALA.", e);
	            return null;
	        }
			
  		}
  		
  		return null;
  		
    }
    
    
    /**
     * comprueba si la version proporcionada para el driver es correcta
     * @return VersionResponse
     */
	public VersionResponse checkVersion()
  {
		if(service==null)
  		configure(false);
		
		for( int r = 0; r < 3; r++) {
			try
  			{
				String path = PropertiesManager.getPathValidate();
					
				// A bare GET with no request body; the JSON reply is mapped to VersionResponse,
				// whose numeroVersion is logged.
				VersionResponse response = service
    				.path(path)	    				
	                .accept(mediaType)
	                .type(mediaType)
	                .get(VersionResponse.class);
	  			
				
				service = null;
				System.gc();
				logger.info("[" + this.getClass().getSimpleName() + "] checkVersion " + response.numeroVersion);
			
				return response;
			}
	        catch (Exception e)
	        {
	        	logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while checking Version. Trying again.");
	            
	        	if(r<2) continue;	
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while checking Version.", e);
	            return null;
  		}
			
		}
		return null;
  }
    
    
  @SuppressWarnings("deprecation")
  public void configure(boolean esNuevoServicio)
   	{
  	  	try
         	{
           		// A missing base URI is turned into an exception. The catch then logs it, and
           		// service keeps whatever value it had before this call.
           		String URI = PropertiesManager.getServerBaseURI();
           		if (URI == null) throw new Exception("URI property not found");
           		ClientConfig config = new DefaultClientConfig();
           		JSONConfiguration.mapped().arrays("codigos");
           		
           		// Any URI that contains the text https anywhere, not only one that starts with it,
           		// switches on the TLS setup below.
           		if(URI.contains("https")) {
           			logger.info("[Using SSL]");
           			// The trusted certificates come from the JKS classpath resource /keystore,
           			// which is loaded into a trust manager factory and then into a TLSv1.2
           			// context.
           			KeyStore ks = java.security.KeyStore.getInstance("JKS");
           			String password = "123456";
           			ks.load(ServerCommunicator.class.getResourceAsStream("/keystore"), password.toCharArray());
           			
           			TrustManagerFactory tm = TrustManagerFactory.getInstance("SunX509");
           			tm.init(ks);
           			SSLContext ctx = SSLContext.getInstance("TLSv1.2");
           			// The key managers and the random source are left null, so both fall back to
           			// the provider defaults.
           			ctx.init(null, tm.getTrustManagers(), null);   

           			// Hands the TLS context to Jersey's URLConnection client through the config
           			// properties.
           			config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(null, ctx));
           		}
           		
           		// Registers Jackson so message objects are written to and read from JSON.
           		config.getClasses().add(JacksonJsonProvider.class);
           		
	            Client client = Client.create(config);
	            // send passes true, and with no chunk size set the body is not sent chunked. Every
	            // other caller passes false and gets 32 * 1024 = 32768-byte chunks.
	            if(esNuevoServicio)
	            	client.setChunkedEncodingSize(null);
	            else
	            	client.setChunkedEncodingSize(32*1024);
	                        		
	            service = client.resource(URI);
	            
	            // With request debugging on, every request and response passes through
	            // LoggingFilter, and its java.util.logging logger is raised to FINEST so the
	            // output is shown.
	            if(PropertiesManager.getDebugRequest())
	            {
	           		service.addFilter(new LoggingFilter());
	           		LogManager.getLogManager().getLogger( LoggingFilter.class.getName() ).setLevel( Level.FINEST);
	            }
         	}
	       	catch (Exception e)
	       	{
	       		// Errors are only logged here; callers find out when they next use service.
	       		logger.error("[" + this.getClass().getSimpleName() + "] Exception configuring communication to server.", e);
	       	}
    }

  	
  	/**
	 * Envio de ConfirmMessage, informa al servidor de la conformacion, (si la impresion se ejecuto correctamente)
	 * @param ConfirmMessage
	 * @return ConfirmResponse
	 */
  	public ConfirmResponse confirm(ConfirmMessage message) 
  	{
  		StringBuilder info = new StringBuilder("[" + this.getClass().getSimpleName() + "] Doing confirmation of the work (" );
  		// Logs the job id with both confirmation flags before sending, so the parameters appear
  		// even if all attempts fail.
  		info.append(message.jobId).append("). Parameters: ").append(message.confirm).append(", ").append(message.voluntary).append(".  ...");
  		logger.info(info.toString());
  		
  		if(service==null)
      		configure(false);
  		
		for( int r = 0; r < 3; r++) {
		
			try
	       	{
				ConfirmResponse response = service
						.path(PropertiesManager.getPathConfirm())
						.accept(mediaType)
				        .type(mediaType)
				        .post(ConfirmResponse.class, message);
				
				logger.info("[" + this.getClass().getSimpleName() + "]  ...done");
				// Same reset as in cancel: the next request rebuilds the client.
				service = null;
				System.gc();
				return response;
			}
	        catch (Exception e)
	        {
	        	if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while doing confirmation.", e);
	            return null;
	        }
		}
		return null;
	}
  	
  	
  	/**
  	 * Posts the error with no response mapping. After three failures it only logs, so the caller
  	 * gets no signal either way.
  	 */
  	public void driverError(DriverErrorMessage message)
 	{
  		logger.info("[" + this.getClass().getSimpleName() + "] Sending driver error to server...");
  		
  		if(service==null)
      		configure(false);
  		
		for( int r = 0; r < 3; r++) {
		
	      	try  
	       	{
				// The post(Object) overload ignores any reply body, so success means only that no
				// exception was thrown.
				service.path(PropertiesManager.getPathDriverError())
						.accept(mediaType)
				        .type(mediaType)
				        .post(message);
				
				logger.info("[" + this.getClass().getSimpleName() + "]  ...done");
				return;
			}
	       	catch (Exception e)
	        {
	        	if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while sending a driver error.", e);
	        }
		}
 	}
  	
	
  	/**
  	 * Permite pedir el estado de los trabajos al servicior
  	 * @param JobStateMessage
  	 * @return JobStateResponse
  	 */
  	public JobStateResponse getJobsState(JobStateMessage message)
 	{
  		// Logs at debug level rather than info, unlike most calls here.
  		logger.debug("[" + this.getClass().getSimpleName() + "] Getting Jobs state...");
  		
	  	if(service==null)
      		configure(false);

		for( int r = 0; r < 3; r++) {

	      	try  
	       	{
	      		// Keeps service afterwards, so repeated state requests share one client.
	      		JobStateResponse response = service
						.path(PropertiesManager.getPathJobState())
						.accept(mediaType)
				        .type(mediaType)
				        .post(JobStateResponse.class, message);
				
	      		logger.debug("[" + this.getClass().getSimpleName() + "]  ...done");

				return response;
			} catch (Exception e) {
				if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while getting jobs state.", e);
	            return null;
			} 
		}
							
		return null;			  		
  	}
	
	
  	
  	/**
	 * Envia el codigo de la impresora
	 * @param PrinterProfileMessage (todos los campos a null, excepto codigo)
	 * @return PrinterProfileResponse
	 */
  	public PrinterProfileResponse getPrinterProfile(PrinterProfileMessage message)
 	{
  		// message.codigo is read outside the try, so a null message throws to the caller and is
  		// not retried.
  		logger.debug("[" + this.getClass().getSimpleName() + "] Getting printer profile with code " + message.codigo + "...");
		
	  	if(service==null)
      		configure(false);

		for( int r = 0; r < 3; r++) {
		
			try
	     	{
				PrinterProfileResponse response = service
					.path(PropertiesManager.getPathPrinterProfile())
					.accept(mediaType)
			        .type(mediaType)
			        .post(PrinterProfileResponse.class, message);
				
				logger.debug("[" + this.getClass().getSimpleName() + "]  ...done.");
				
				return response;
			}
	     	catch (Exception e)
	      	{
	     		if(r<2) continue;
	     		logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while getting printer profile.", e);
	            return null;
	      	}
		}
		return null;
 	}
  	
	public PrintersResponse getPrinters(TokenMessage message)
	{
		// Appends the message through its toString, so the log shows whatever that method renders.
		logger.info("[" + this.getClass().getSimpleName() + "] Getting printers..." + message);
		
	  	if(service==null)
      		configure(false);

	  	for( int r = 0; r < 3; r++) {
	      	try  
	       	{			
				PrintersResponse response = service
						.path(PropertiesManager.getPathPrinters())
						.accept(mediaType)
				        .type(mediaType)
				        .post(PrintersResponse.class, message);
				
				logger.info("[" + this.getClass().getSimpleName() + "]  ...done");
				service = null;
				System.gc();
				return response;
			}
	       	catch (Exception e)
	        {
	       		if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while getting printers.", e);
	            return null;
	        }
	  	}
	  	return null;
	}
	
	public PrintersRevocationResponse getRevokedPrinters()
	{
		logger.info("[" + this.getClass().getSimpleName() + "] Getting revoked printers...");
		
	  	if(service==null)
      		configure(false);
	  	for( int r = 0; r < 3; r++) {	
	      	try  
	       	{			
				// A GET with no body; the reply is mapped to PrintersRevocationResponse.
				PrintersRevocationResponse response = service
						.path(PropertiesManager.getPathRevoked())
						.accept(mediaType)
				        .type(mediaType)
				        .get(PrintersRevocationResponse.class);
				
				logger.info("[" + this.getClass().getSimpleName() + "]  ...done");
				
				service = null;
				System.gc();
				return response;
			}
	       	catch (Exception e)
	        {
	       		if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while getting revoked printers.", e);
	            return null;
	        }
	  	}
	  	return null;
	}

	public String printerIP(Integer code)
	{
	  	// A null code still gets through this log line.
	  	StringBuilder info = new StringBuilder("[" + this.getClass().getSimpleName() + "] Getting printer IP (" ).append(code).append(")...");
		logger.info(info.toString());
	
	  	if(service==null)
      		configure(false);
	  	for( int r = 0; r < 3; r++) {		
	      	try  
	       	{			
				// The code is sent as its decimal text under a JSON content type; for example, 17
				// becomes the body "17". The reply body is returned as a plain String without
				// mapping. A null code throws inside the try, so all three attempts fail and null
				// is returned.
				String response = service
						.path(PropertiesManager.getPathPrinterIP())
						.accept(mediaType)
				        .type(mediaType)
				        .post(String.class, code.toString());
				
				logger.info("[" + this.getClass().getSimpleName() + "]  ...done");
				service = null;
				System.gc();
				return response;
			}
	       	catch (Exception e)
	        {
	       		if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while getting printer IP.", e);
	            return null;
	        }
	  	}
	  	return null;
	}
	
  	
	/**
  	 * Informa al servidor de un nuevo trabajo
  	 * @param NewJobMessage
  	 * @return NewJobResponse con el id del trabajo generado
  	 */
  	public NewJobResponse register(NewJobMessage message)
	{
  		StringBuilder info = new StringBuilder("[" + this.getClass().getSimpleName() + "] Registering work (printer ");
  		info.append(message.printerId).append(")...");
		// message.printerId is read before the try, so a null message propagates to the caller.
		logger.info(info.toString());
	
	  	if(service==null)
      		configure(false);
	  	
		for( int r = 0; r < 3; r++) {	
		
			try
	     	{		
				// Keeps service afterwards, unlike selectedUnit below.
				NewJobResponse response = service
						.path(PropertiesManager.getPathJobs())
				        .accept(mediaType)
				        .type(mediaType)
				        .post(NewJobResponse.class, message);
		
				logger.info("  ...done");
				
				return response;
			}
	     	catch (Exception e)
	      	{
	     		if(r<2) continue;
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while registering work.", e);
	            return null;
	      	} 
		}
		return null;
	}
  	
  	public SelectedUnitResponse selectedUnit(SelectedUnitMessage message)
 	{
  		// message.unidadAdm is read outside the try, so a null message is not retried.
  		StringBuilder info = new StringBuilder("[" + this.getClass().getSimpleName() + "] Sending unit (").append(message.unidadAdm).append(")...");
		logger.info(info.toString());
		
	  	if(service==null)
      		configure(false);
	  	
		for( int r = 0; r < 3; r++) {	
	      	try  
	       	{
				SelectedUnitResponse response = service
						.path(PropertiesManager.getPathUnit())
						.accept(mediaType)
				        .type(mediaType)
				        .post(SelectedUnitResponse.class, message);
						
				logger.info("  ...done");
				
				service = null;
				System.gc();
				return response;
			}
	       	catch (Exception e)
	        {
	        	// Logged on every failed attempt, without the exception. Only the third failure
	        	// also logs the exception below.
	        	logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while sending the unit. Trying again.");
	            
	        	if(r<2) continue;	
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while sending the unit.", e);
	            return null;
	        }
		}
		
		return null;
 	}

  	
  	/**
  	 *	Envio del trabajo comprimido en formato .gz, como flujo binario
  	 *	o como multipart junto con los detalles.
  	 *	El fichero comprimido se guarda en path + "b"
  	 */
  	public UploadJobResponse send(String path, String jobId, Map<String, Object> details) 
  	{
  		StringBuilder info = new StringBuilder("[" + this.getClass().getSimpleName() + "] Sending work (" ).append(jobId).append(")...");
   		logger.info(info.toString());
   		logger.info(path);
   		
   		FileTransformer ft = new FileTransformer();
   		try {
			// processFile runs on the original file before compression. Its failure is logged, and
			// the upload goes ahead anyway.
			ft.processFile(path);
		} catch (Exception e) {
			logger.error("Error procesando el fichero", e);
		}
   		
   		// The compressed copy sits next to the original; for example, /tmp/job.ps becomes
   		// /tmp/job.psb.
   		String newPath = path + "b";
           	
    		// Always rebuilds service with chunking off, replacing any earlier client, and leaves
    		// it configured for later calls.
    		configure(true);
   		
		for( int r = 0; r < 3; r++) {	
			
	       	try  
	       	{
	       		UploadJobResponse response = null;
	       		
	       		// Each attempt opens newPath again, truncating it, and zipFile rewrites it from
	       		// path. The stream zipFile returns is what the raw branch posts.
	       		FileOutputStream fos = new FileOutputStream (newPath);

       			InputStream is = Util.getInstance().zipFile(path, newPath, fos);
	       		
	       		File f = new File(newPath);
	       		// The size is read from the file on disk after zipFile returns and is passed to
	       		// CountingInputStream as the expected total.
	       		long size = FileUtils.sizeOf(f);
	       		
	       		is = new CountingInputStream(is, size);
	       		FormDataMultiPart fdmp = new FormDataMultiPart();
	       			
	       		// Multipart is used only when details has entries and its totalPages value does
	       		// not equal the Double 0.0. A Double 0.0 takes the raw branch. An Integer 0 is not
	       		// equal to 0.0 under equals, so it still goes multipart.
	       		if(details != null && !details.isEmpty() && !details.get("totalPages").equals(0.0)) {
	       			fdmp.field("details", details, MediaType.APPLICATION_JSON_TYPE);
	       		
	       			
			        // The file part reads the compressed file from disk, not the counting stream,
			        // and declares the file name and length in its Content-Disposition header.
			        FileDataBodyPart fdbp = new FileDataBodyPart("file",
			                f,
			                MediaType.APPLICATION_OCTET_STREAM_TYPE);
			    	 fdbp.setContentDisposition(
					            FormDataContentDisposition.name("file").fileName(f.getName()).size(f.length()).build());
			    	 fdmp.bodyPart(fdbp);
	       			
	    	          // Dumps this request and response to standard output, independent of the
	    	          // debug setting.
	    	          service.addFilter(new LoggingFilter(System.out));
	    	          
	    	          // Both branches post to the jobs path plus jobId + ".gz"; for example, job
	    	          // 42 goes to <jobs path>/42.gz.
	    	          response = service
	    	        	.path(PropertiesManager.getPathJobs())
	    	        	.path(jobId + ".gz")
	    	        	.accept(mediaType)
			            .type(MediaType.MULTIPART_FORM_DATA_TYPE)
			            .post(UploadJobResponse.class, fdmp);
		       	
	       		} else {
	       		
		       		response = service
		       	        	.path(PropertiesManager.getPathJobs())
		       	        	.path(jobId + ".gz")
		       	        	.accept(mediaType)
		       			          .type(MediaType.APPLICATION_OCTET_STREAM)
		       			          .post(UploadJobResponse.class, is);
	       		}
	       			
				logger.debug("response = " + response);
		        
				logger.info("  ...done");
				
				try {
					// Close failures are ignored because the response is already in hand.
					is.close();
				} catch (Exception e) {
				}
				
				return response;
			}
	       	catch (Exception e)
	        {
	            // Every failed attempt is logged with its exception before the retry check.
	            logger.error("[" + this.getClass().getSimpleName() + "] Exception. Connection to server failed while sending work.", e);
	            
	        	if(r<2) continue;	
	        	
	            return null;
	        }
		}
		return null;
	
  	}

}
