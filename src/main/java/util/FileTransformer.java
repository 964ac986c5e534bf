package util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/*
 * Remove the PS header that makes Adobe Acrobat Distillery do its own things:
	%%BeginDefaults
	%ADOTemplateName: DOCUMENT
	%%EndDefaults
	%ADOBeginClientInjection: DocumentSetup Start "No Re-Distill"
	currentpacking 0 eq currentpacking pop
	mark
	/GroupPackedArrays where {
	 { pop pop /Distilling where {{true /PackedArray defaultgcheck}} {{{false}}} ifelse forall }
	 ifelse {setpacking} if
	} if
	/ASCII85EncodePages false def
	/LZWEncodePages false def
	/FlateEncodePages false def
	/RunLengthEncodePages false def
	/AllowTransparency true def
	 [ {ASCII85EncodePages {/ASCII85Encode} if} {LZWEncodePages {/LZWEncode} if} {FlateEncodePages {/FlateEncode} if} {RunLengthEncodePages {/RunLengthEncode} if} {DCTEncodePages {/DCTEncode} if} {MonoImageFilter /MonoImageFilter cvx 0 1 2 index length 1 sub {MonoImageDict exch 2 copy get exch 3 -1 roll put} for} {GrayImageFilter /GrayImageFilter cvx 0 1 2 index length 1 sub {GrayImageDict exch 2 copy get exch 3 -1 roll put} for} {ColorImageFilter /ColorImageFilter cvx 0 1 2 index length 1 sub {ColorImageDict exch 2 copy get exch 3 -1 roll put} for} {/SubsetFonts true def} {/FontTemplate undef} {/EncodeColorVignettes true def} ] {2 index /WaitForDistiller known {cleartomark /WaitForDistiller mark} if AllowTransparency not or {/AllowTransparency false def} if pop}
	forall
	cleartomark
	pop
	pop
	/ThermometerEveryNthPage where {pop ThermometerEveryNthPage}{5} ifelse setpagedevice
	%ADOEndClientInjection: DocumentSetup Start "No Re-Distill"
 */
public class FileTransformer {
	
	private static final Logger logger = Logger.getLogger(FileTransformer.class);
	private static final String PS_ADOBE_3_0 = "%!PS-Adobe-3.0";
	private static final String RE_DISTILL_START = "%ADOBeginClientInjection: DocumentSetup Start \"No Re-Distill\"";
	/**
	 * Chunk size for the header check, for the re-distill pass and for the tail window in
	 * cleanEndBlackPage.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	public FileTransformer(){
	}
	
	public static void main(String[] args){
		FileTransformer ft = new FileTransformer();
		try {
			Date start = new Date();
			ft.processFile("c:/dali/dali7756866714472624433.prn");
			Date end  = new Date();
			System.out.println("time: "+(end.getTime()-start.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the first 1024 bytes, decoded, start with the PS-Adobe-3.0 header; an empty
	 * file gives false. Leaves the file pointer at 0 for the next reader.
	 */
	protected boolean needToBeProcessed(RandomAccessFile file, Charset charset) throws Exception  {
		logger.debug("needToBeProcessed - starting()");
		
		boolean salida = false;
		FileChannel fc = null;
		String text = null;
		file.seek(0);
		// The channel shares the file's position, so the seek above makes this read start at byte
		// 0.
		fc = file.getChannel();
		
		ByteBuffer bbf = ByteBuffer.allocate(BUFFER_SIZE);
		CharBuffer cbf = null;
		
		// Read the text block
		fc.read(bbf);
		bbf.flip();
		cbf = charset.decode(bbf);
		
		text = cbf.toString();
		if (text.startsWith(PS_ADOBE_3_0)){
			salida = true;
		}
		

		// Return the pointer to the beginning of the file
		file.seek(0);
		logger.debug("needToBeProedessed() returning: "+salida);
		return salida;

	}
	
	/**
	 * Copies in to out chunk by chunk, dropping everything from the No Re-Distill start marker
	 * through the end of its end marker.
	 */
	protected void processReDistill(RandomAccessFile in, RandomAccessFile out, Charset charset) throws Exception {
	    FileChannel ic = in.getChannel();
		FileChannel oc = out.getChannel();

        ByteBuffer bf = ByteBuffer.allocate(BUFFER_SIZE);
        CharBuffer cf = null;
        StringBuilder sb = new StringBuilder();
        Matcher matcher;
        Pattern p;
        int position;
        int length;
        
        while (ic.read(bf) != -1) {
            bf.flip();
            cf = charset.decode(bf);
            sb.append(cf.toString());
            cf.clear();

			p = Pattern.compile(RE_DISTILL_START);
            matcher = p.matcher(sb);
            
        	// Loking for the beginning of the text to delete
            if(matcher.find()){
            	position = matcher.start();
            	
            	// Looking for the end pattern
            	p = Pattern.compile("(?sm)%ADOEndClientInjection: DocumentSetup Start \"No Re-Distill\"");
            	matcher.usePattern(p);
            	// reset() makes the end-marker search start again from the beginning of sb.
            	matcher.reset();
            	
            	if(matcher.find()){
            		// the ending was found
            		int position2 = matcher.end();
            		// remove the text beetwween the start and end patterns
            		sb.delete(position, position2);
            		
            		// write the result to the out file
            		cf = CharBuffer.allocate(sb.length());
            		cf.clear();
            		cf.rewind();
            		cf.put(sb.toString());
            		
            		// delete the whole content
            		sb.delete(0, sb.length());
            		
            	} else {
            		// ending is not found!
            		// write the text and remove it from the sb
                    cf = CharBuffer.allocate(sb.length());
                	cf.rewind();
            		// End marker not seen yet: only the text before the start marker is written,
            		// and the rest stays in sb so later chunks can complete the block.
            		cf.put(sb.toString(), 0, position);
            		sb.delete(0, position);
            	}
            	cf.flip(); // now the charbuffer is ready
                
            } else {
            	// The text is not found
            	cf = CharBuffer.allocate(sb.length());
        		cf.clear();
        		cf.rewind();
        		// Hold back the last RE_DISTILL_START.length() chars so that a marker split across
        		// two reads still matches on the next pass.
        		length = sb.length() - RE_DISTILL_START.length();
        		
        		if (length > 0){
        			cf.append(sb, 0, length);
        			sb = sb.delete(0, length); // Take one buffer out and keep it back			
        		} else {
        			cf.append(sb.toString());
            		// delete the whole content
            		sb.delete(0, sb.length());
        		}
        		cf.flip(); // now the charbuffer is ready
            }
            oc.write(charset.encode(cf));
            bf.clear();
        }
        
        // After end of input, the held-back tail is written unchanged.
        if (sb.length() > 0){
        	// write the rest of the buffer to the out file
            cf = CharBuffer.wrap(sb);
            cf.rewind();
            oc.write(charset.encode(cf));
        }

        oc.force(false);
	}
	
	/**
	 * Procesa un archivo. Luego de procesarlo, utiliza clearAndRename
	 * para remplazarlo por su copia transformada. 
	 * 
	 * @param path da ruta del archivo a procesar
	 */
	public void processFile(String path) throws Exception {
		logger.debug("processFile() "+path);
		String outPath = path;
		RandomAccessFile in = new RandomAccessFile(path, "r");

		// Latin-1 maps each byte to one char and back, so bytes pass through unchanged and char
		// offsets equal byte offsets.
		Charset latin1 = Charset.forName("ISO-8859-1");

		if (needToBeProcessed(in, latin1)){
			// Prepare the outPath for writting the transformed file
			outPath+=".tmp";
			// The output goes to path + ".tmp" and replaces the original only after both passes.
			RandomAccessFile out = new RandomAccessFile(outPath, "rw");
			processReDistill(in, out, latin1);
			cleanEndBlackPage(out, latin1);
			// Both files are closed before clearAndRename, since an open handle can stop delete or
			// rename on some systems.
			in.close();
			out.close();
			clearAndRename(path, outPath);
		} else {
			in.close();
		}
	}

	/**
	 * Elimina el archivo path y lo remplaza por outPath.
	 * @param path
	 * @param outPath
	 */
	public void clearAndRename(String path, String outPath) {
		// Outcomes are only logged; nothing is thrown if delete or rename fails.
		File f = new File(path);
		boolean deleted = f.delete();

		File f2 = new File(outPath);
		boolean renamed = f2.renameTo(new File(path));
		logger.debug("clearAndRename "+deleted+", "+renamed);
	}

	
	/**
	 * Works on the last 1024 bytes only. If the last page matches, it is cut out and %%Pages is
	 * decremented; the file is truncated at the window start and the edited window is written
	 * back.
	 */
	protected void cleanEndBlackPage(RandomAccessFile file, Charset charset) throws Exception  {
		FileChannel fc = null;

		fc = file.getChannel();
		
		ByteBuffer bbf = ByteBuffer.allocate(BUFFER_SIZE);
		CharBuffer cbf = null;
		
		// Window start; 0 for files shorter than 1024 bytes. A 3000-byte file gives 1976.
		long position = Math.max(0,file.length()-BUFFER_SIZE);
		fc.position(position);
		fc.read(bbf);
		bbf.flip();
		cbf = charset.decode(bbf);
		
			
		String PAGE_TRAILER = "(?sm)(%%PageTrailer)";
		Pattern regex = Pattern.compile(PAGE_TRAILER);
		Matcher regexMatcher = regex.matcher(cbf);
		int pos=0;
		List<Integer> positions = new ArrayList<Integer>();
		while (regexMatcher.find(pos)) {
			pos = regexMatcher.start();
			positions.add(pos);
			// Resuming one past the match start lets the next find move on instead of matching the
			// same place again.
			pos++;
		}

		String blankLastPage = "(?sm)%%EndPageSetup\\s*(^LH\\s*.*\\s*^%%PageTrailer)"; 
		String lastTrailers = "(?sm)(%%PageTrailer)\\s*.*^%%PageTrailer"; 
		// At least two trailers are needed to locate the second-to-last one.
		if(positions.size()>1) {
			pos = positions.get(positions.size()-2);
			regexMatcher.usePattern(Pattern.compile(blankLastPage));

			// Acts only when %%EndPageSetup, then a line starting LH, then %%PageTrailer follow
			// from that offset.
			if (regexMatcher.find(pos)){
				System.out.println("encontrado");
				regexMatcher.usePattern(Pattern.compile(lastTrailers));
				regexMatcher.region(pos, cbf.length()-1);
				// Only the match from the second-to-last trailer is replaced, within the whole
				// window (replaceAll would reset the region): the greedy DOTALL lastTrailers collapses
				// that %%PageTrailer through the last line-start %%PageTrailer into one.
				StringBuffer replaced = new StringBuffer();
				if (regexMatcher.find()) {
					regexMatcher.appendReplacement(replaced, "$1");
				}
				String text = regexMatcher.appendTail(replaced).toString();
				text = updatePagesCount(text);
				// Since Latin-1 keeps the char count equal to the byte count, the rewritten window
				// lines up with the truncation point.
				fc.truncate(position);
				fc.position(position);
				bbf = charset.encode(text);
				bbf.rewind();
				fc.write(bbf);
				fc.force(false);
			}
		}
	}
	
	protected String updatePagesCount(String text) {
		String result = text;
		// Only the first match in the window changes, e.g. "%%Pages: 5" becomes "%%Pages: 4". A
		// count with no digits, as in "%%Pages: (atend)", is passed over for the next one.
		String ps = "(%%Pages: )(\\d+)";
		Matcher m = Pattern.compile(ps).matcher(result);
		if (m.find()){
			int pages = Integer.parseInt(m.group(2));
			pages--; // drop the last page
			result = m.replaceFirst("$1"+pages);
		}
		return result;
	}
}
