package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import messages.AdminUnit;
import messages.AuthMessage;
import messages.AuthResponse;
import messages.CancelMessage;
import messages.CancelOption;
import messages.CancelResponse;
import messages.ConfirmMessage;
import messages.ConfirmResponse;
import messages.CopyShop;
import messages.DriverErrorMessage;
import messages.IsALAResponse;
import messages.Job;
import messages.JobStateMessage;
import messages.JobStateResponse;
import messages.NewJobMessage;
import messages.NewJobResponse;
import messages.Printer;
import messages.PrinterProfileMessage;
import messages.PrinterProfileResponse;
import messages.PrintersResponse;
import messages.PrintersRevocationResponse;
import messages.SelectedUnitMessage;
import messages.SelectedUnitResponse;
import messages.TokenMessage;
import messages.UploadJobResponse;
import messages.VersionResponse;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * STAND-IN for the Dalí server, which can't be had here. A small HTTPS server (the JDK's) that
 * answers the client's requests (main.ServerCommunicator, Util.checkConnection, the jar and driver
 * downloads) from the data file stubs/standin-data.json: users, printers, revoked codes, cancel
 * options, copy shops, price per page. It is not part of ClienteDali.jar.
 *
 * Run from the project folder: java -cp target/test-classes:target/ClienteDali.jar standin.DaliStandIn [port] [data] [jar]
 */
public class DaliStandIn {

	private static final String SERVICES = "/dali/services/";
	private static final ObjectMapper JSON = new ObjectMapper();

	private final int port;
	public final JsonNode data;
	private final File jar;
	private final File stubs;
	private HttpsServer server;

	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, StandInJob> jobs = new HashMap<String, StandInJob>();
	private final AtomicInteger nextJob = new AtomicInteger(1000);
	/** Driver errors the client reported, newest last. */
	public final List<String> driverErrors = new ArrayList<String>();

	/** A job as the stand-in keeps it: state letters as in messages.Job.estado. */
	static class StandInJob {
		String user;
		int printer;
		String state = "R";
		int pages;
		String cost;
		String name;
		String reason;
		int queriesPrinting;
	}

	public DaliStandIn(int port, File dataFile, File jar) throws IOException {
		this.port = port;
		this.data = JSON.readTree(dataFile);
		this.jar = jar;
		this.stubs = new File("stubs");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/standin-data.json");
		File jar = new File(args.length > 2 ? args[2] : "target/ClienteDali.jar");
		new DaliStandIn(port, dataFile, jar).start();
		System.out.println("Dalí stand-in server on https://localhost:" + port + "/");
	}

	public DaliStandIn start() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(stubs, "server.p12"))) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The job's state letter, and the reason it was not confirmed. */
	public synchronized String state(String jobId) {
		StandInJob job = jobs.get(jobId);
		return job.state + (job.reason == null ? "" : " " + job.reason);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		try {
			if (path.startsWith(SERVICES)) {
				Object answer = service(path.substring(SERVICES.length()), exchange, body);
				if (answer == null) {
					send(exchange, 204, null, null);
				} else if (answer instanceof String) {
					send(exchange, 200, "text/plain", ((String) answer).getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json", JSON.writeValueAsBytes(answer));
				}
			} else if (path.equals("/download/" + jar.getName())) {
				if (!jar.isFile()) {
					send(exchange, 404, "text/plain", "no jar".getBytes(StandardCharsets.UTF_8));
					return;
				}
				SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				http.setTimeZone(TimeZone.getTimeZone("GMT"));
				exchange.getResponseHeaders().set("Last-Modified", http.format(jar.lastModified()));
				send(exchange, 200, "application/java-archive", Files.readAllBytes(jar.toPath()));
			} else if (path.startsWith("/download/driver/")) {
				int code = Integer.parseInt(path.substring("/download/driver/".length()).replace(".zip", ""));
				send(exchange, 200, "application/zip", driverZip(printer(code)));
			} else {
				send(exchange, 200, "text/plain", "Dalí stand-in server".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized Object service(String name, HttpExchange exchange, byte[] body) throws IOException {
		System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + name);
		switch (name) {
		case "ala": {
			String tag = query(exchange, "silencetag");
			String user = tag == null ? null : data.path("silenceTags").path(tag).getTextValue();
			return new IsALAResponse(IsALAResponse.OK, null, data.path("ala").getBooleanValue(),
					user == null ? null : newSession(user));
		}
		case "validate":
			return new VersionResponse(data.path("clientVersion").getTextValue(),
					data.path("versionInfo").getTextValue(), data.path("versionBlocking").getBooleanValue());
		case "auth": {
			AuthMessage m = JSON.readValue(body, AuthMessage.class);
			JsonNode user = data.path("users").path(m.user == null ? "" : m.user);
			if (user.isMissingNode() || !user.path("password").getTextValue().equals(m.password)) {
				return new AuthResponse(AuthResponse.ERROR, "Usuario o contraseña incorrectos", null, null, 0);
			}
			List<AdminUnit> units = new ArrayList<AdminUnit>();
			for (JsonNode unit : user.path("units")) {
				units.add(new AdminUnit(unit.path("code").getIntValue(), unit.path("name").getTextValue()));
			}
			return new AuthResponse(AuthResponse.OK, null, newSession(m.user), units.toArray(new AdminUnit[0]),
					data.path("sizeLimit").getIntValue());
		}
		case "unit": {
			SelectedUnitMessage m = JSON.readValue(body, SelectedUnitMessage.class);
			String user = sessions.get(m.token);
			if (user != null) {
				for (JsonNode unit : data.path("users").path(user).path("units")) {
					if (unit.path("code").getIntValue() == m.unidadAdm) {
						return new SelectedUnitResponse(SelectedUnitResponse.OK, null);
					}
				}
			}
			return new SelectedUnitResponse(SelectedUnitResponse.ERROR, "La unidad no corresponde al usuario");
		}
		case "printers": {
			TokenMessage m = JSON.readValue(body, TokenMessage.class);
			String user = sessions.get(m.token);
			if (user == null) {
				return new PrintersResponse(PrintersResponse.ERROR_NO_SESION, "Sesión caducada", null);
			}
			List<Printer> printers = new ArrayList<Printer>();
			for (int code : offered(user)) {
				JsonNode p = printer(code);
				printers.add(new Printer(code, p.path("description").getTextValue(), p.path("model").getTextValue(),
						"https://localhost:" + port + "/download/driver/" + code + ".zip",
						p.path("driverVersion").getTextValue(), p.path("profileVersion").getTextValue(),
						p.path("address").getTextValue(), p.path("snmp").getTextValue()));
			}
			if (printers.isEmpty()) {
				return new PrintersResponse(PrintersResponse.ERROR_NO_IMPRESORAS, "No tiene impresoras", null);
			}
			return new PrintersResponse(PrintersResponse.OK, null, printers.toArray(new Printer[0]));
		}
		case "revoked": {
			List<Integer> codes = new ArrayList<Integer>();
			for (JsonNode code : data.path("revoked")) {
				codes.add(code.getIntValue());
			}
			return new PrintersRevocationResponse(PrintersRevocationResponse.OK, null, codes.toArray(new Integer[0]));
		}
		case "printerProfile": {
			PrinterProfileMessage m = JSON.readValue(body, PrinterProfileMessage.class);
			System.out.println("[stand-in] profile " + m.codigo);
			return new PrinterProfileResponse(PrinterProfileResponse.OK, null, ppd());
		}
		case "printerIP": {
			int code = Integer.parseInt(new String(body, StandardCharsets.UTF_8).replace("\"", "").trim());
			return printer(code).path("address").getTextValue();
		}
		case "driverError": {
			DriverErrorMessage m = JSON.readValue(body, DriverErrorMessage.class);
			driverErrors.add(m.message);
			System.out.println("[stand-in] driver error from " + m.os + ": " + m.message);
			return null;
		}
		case "jobs": {
			NewJobMessage m = JSON.readValue(body, NewJobMessage.class);
			String user = sessions.get(m.token);
			if (user == null) {
				return new NewJobResponse(NewJobResponse.ERROR_NO_SESION, "Sesión caducada", null);
			}
			if (m.printerId == null || !offered(user).contains(m.printerId)) {
				return new NewJobResponse(NewJobResponse.ERROR_NO_IMPRESORA, "La impresora no está disponible", null);
			}
			StandInJob job = new StandInJob();
			job.user = user;
			job.printer = m.printerId;
			String id = String.valueOf(nextJob.incrementAndGet());
			jobs.put(id, job);
			return new NewJobResponse(NewJobResponse.OK, null, id);
		}
		case "confirm": {
			ConfirmMessage m = JSON.readValue(body, ConfirmMessage.class);
			StandInJob job = jobs.get(m.jobId);
			if (job == null || !job.user.equals(sessions.get(m.token)) || !"C".equals(job.state)) {
				return new ConfirmResponse(ConfirmResponse.ERROR, "El trabajo no espera confirmación");
			}
			if ("N".equals(m.confirm)) {
				job.state = "A";
				job.reason = m.cancelOption == null ? null : m.cancelOption.showText + " " + m.cancelOption.userText;
			} else {
				job.state = "P".equals(m.confirm) ? "P" : "I";
			}
			return new ConfirmResponse(ConfirmResponse.OK, null);
		}
		case "cancel": {
			CancelMessage m = JSON.readValue(body, CancelMessage.class);
			StandInJob job = jobs.get(m.jobId);
			if (job == null || !job.user.equals(sessions.get(m.token))) {
				return new CancelResponse(CancelResponse.ERROR, "Trabajo desconocido");
			}
			if (!"P".equals(job.state) && !"L".equals(job.state)) {
				return new CancelResponse(CancelResponse.ERROR,
						"No puede anularse el trabajo: su estado es " + job.state);
			}
			job.state = "A";
			return new CancelResponse(CancelResponse.OK, null);
		}
		case "jobState": {
			JobStateMessage m = JSON.readValue(body, JobStateMessage.class);
			String user = sessions.get(m.token);
			if (user == null) {
				return new JobStateResponse(JobStateResponse.ERROR, null, "Sesión caducada");
			}
			List<Job> states = new ArrayList<Job>();
			for (String id : m.jobs) {
				StandInJob job = jobs.get(id);
				if (job != null && job.user.equals(user)) {
					states.add(jobState(id, job));
				}
			}
			return new JobStateResponse(JobStateResponse.OK, states, null);
		}
		default:
			if (name.startsWith("jobs/") && name.endsWith(".gz")) {
				return upload(jobs.get(name.substring(5, name.length() - 3)), exchange, body);
			}
			throw new IOException("Unknown service " + name);
		}
	}

	/**
	 * The state the client is told; a job released to print is told printing twice, then done.
	 */
	private Job jobState(String id, StandInJob job) {
		JsonNode printer = printer(job.printer);
		String message = null;
		String balloon = null;
		switch (job.state) {
		case "T":
			message = "Trabajo impreso: " + job.pages + " páginas, " + job.cost + " €";
			balloon = "I";
			break;
		case "A":
			message = "Trabajo anulado" + (job.reason == null ? "" : ": " + job.reason);
			break;
		case "P":
			message = "Trabajo pendiente en la estación de liberación";
			break;
		default:
			message = "Imprimiendo en " + printer.path("description").getTextValue();
		}
		Job state = new Job(id, job.state, job.pages, job.cost, job.name, message, null, balloon,
				printer.path("stateCode").getIntValue(), printer.path("state").getTextValue());
		if ("L".equals(job.state)) {
			job.state = "I";
		} else if ("I".equals(job.state) && ++job.queriesPrinting == 2) {
			job.state = "T";
		}
		return state;
	}

	private UploadJobResponse upload(StandInJob job, HttpExchange exchange, byte[] body) throws IOException {
		if (job == null || !"R".equals(job.state)) {
			return new UploadJobResponse(UploadJobResponse.ERROR, "Trabajo no registrado", null, null, null, null, null);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, Object> details = null;
		if (type != null && type.startsWith("multipart/form-data")) {
			Map<String, byte[]> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
			body = parts.get("file");
			details = JSON.readValue(parts.get("details"), Map.class);
		}
		String document = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))),
				StandardCharsets.ISO_8859_1);
		job.pages = 0;
		for (String line : document.split("\n")) {
			if (line.startsWith("%%Page:")) {
				job.pages++;
			}
		}
		job.pages = Math.max(job.pages, 1);
		job.cost = String.format(Locale.US, "%.2f", job.pages * data.path("pricePerPage").getDoubleValue());
		job.name = details != null && details.get("documentName") != null ? String.valueOf(details.get("documentName"))
				: "Trabajo " + (jobs.size());
		String printer = printer(job.printer).path("description").getTextValue();

		List<CancelOption> options = new ArrayList<CancelOption>();
		for (JsonNode o : data.path("cancelOptions")) {
			options.add(new CancelOption(o.path("code").getIntValue(), o.path("showText").getTextValue(), null));
		}
		List<CopyShop> shops = new ArrayList<CopyShop>();
		for (JsonNode s : data.path("copyShops")) {
			CopyShop shop = new CopyShop();
			shop.code = s.path("code").getIntValue();
			shop.name = s.path("name").getTextValue();
			shops.add(shop);
		}
		job.state = options.isEmpty() ? "L" : "C";
		String message = "Impresora: " + printer + "\nPáginas: " + job.pages + "\nCoste: " + job.cost
				+ " € (cargo a su unidad)\n¿Desea imprimir el trabajo?";
		String messageAlt = "Impresora: " + printer + "\nPáginas: " + job.pages + "\nCoste: " + job.cost
				+ " € (cargo a su saldo Dalí)\n¿Desea imprimir el trabajo?";
		return new UploadJobResponse(UploadJobResponse.OK, message, messageAlt, options.toArray(new CancelOption[0]),
				data.path("releaseMode").getTextValue(), data.path("voluntaryMode").getTextValue(),
				data.path("confirmSeconds").getIntValue(), "Trabajo enviado a imprimir en " + printer,
				"Trabajo pendiente: libérelo en la estación de " + printer, shops.toArray(new CopyShop[0]));
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(start, headersEnd);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			parts.put(name, text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			start = next + 2;
		}
		return parts;
	}

	private byte[] driverZip(JsonNode printer) throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			if (printer.path("ppd").getBooleanValue() || printer.path("ppd").isMissingNode()) {
				out.putNextEntry(new ZipEntry("dali.ppd"));
				out.write(ppd());
			} else {
				out.putNextEntry(new ZipEntry("LEEME.txt"));
				out.write("Sin controlador para este modelo".getBytes(StandardCharsets.UTF_8));
			}
			out.closeEntry();
		}
		return zip.toByteArray();
	}

	private byte[] ppd() throws IOException {
		return Files.readAllBytes(new File(stubs, "standin.ppd").toPath());
	}

	/** Codes of the printers offered to the user: theirs, less the revoked ones. */
	private List<Integer> offered(String user) {
		List<Integer> codes = new ArrayList<Integer>();
		for (JsonNode code : data.path("users").path(user).path("printers")) {
			codes.add(code.getIntValue());
		}
		for (JsonNode code : data.path("revoked")) {
			codes.remove(Integer.valueOf(code.getIntValue()));
		}
		return codes;
	}

	private JsonNode printer(int code) {
		for (Iterator<JsonNode> it = data.path("printers").getElements(); it.hasNext();) {
			JsonNode printer = it.next();
			if (printer.path("code").getIntValue() == code) {
				return printer;
			}
		}
		throw new IllegalArgumentException("Unknown printer " + code);
	}

	private String newSession(String user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		return token;
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
