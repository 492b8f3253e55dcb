package com.zallador.naturalone.natural.databrowser.model.report;

import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ConvertData;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ParseException;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ReportDataInputStream;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.RequestHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents result field, which contains the field value.
 * 
 */
public class SingleResultField extends ResultField {
    /**
     * Creates a SingleResultField object from a stream.
     * 
     * @param in
     * @return
     * @throws ParseException
     */
    public static SingleResultField createFromStream(InputStream in) throws ParseException {
        // Only a ReportDataInputStream can signal the length-prefixed format; any other stream is
        // read as delimiter-separated.
        if (in instanceof ReportDataInputStream) {
            if (((ReportDataInputStream) in).isUnicodeEnabled()) {
                return createFromChainStream(in);
            }
            return createFromDelimiterStream(in);
        }
        return createFromDelimiterStream(in);
    }

    /**
     * Field bytes run up to a byte 1 or 2, and that delimiter is consumed. The stream must support
     * mark and reset.
     */
    private static SingleResultField createFromDelimiterStream(InputStream in) throws ParseException {
        try {
            StringBuffer tmp = new StringBuffer();
            // The field is scanned first and then reread from the mark, so at most 1000 bytes may
            // be read before the next reset.
            in.mark(1000);
            int count = 0;
            /* read the field */
            byte next = (byte) in.read();
            /* check whether the stream is at the end */
            if (next == -1) {
                throw new ParseException(Messages.SingleResultField_EndOfStream);
            }
            while (next != 2 && next != 1 && next != -1)
                /* until delimiter */
            {
                count++;
                /* create buffer for the field */
                if (count == 1000) {
                    /* position at mark */
                    in.reset();
                    // After 1000 scanned bytes the block is reread into tmp and the mark moves on,
                    // so the 1000-byte read limit is never passed.
                    byte[] buffer = new byte[count];
                    int result = in.read(buffer);
                    /* check whether the stream is at the end */
                    if (result == -1) {
                        throw new ParseException(Messages.SingleResultField_EndOfStream);
                    }
                    tmp.append(new String(buffer));
                    in.mark(1000);
                    count = 0;
                }
                next = (byte) in.read();
                /* check whether the stream is at the end */
                if (next == -1) {
                    throw new ParseException(Messages.SingleResultField_EndOfStream);
                }
            }
            // Rewind to the mark and reread the count field bytes scanned since it.
            in.reset();
            byte[] buffer = new byte[count];

            int result = in.read(buffer);
            /* check whether the stream is at the end */
            if (result == -1) {
                throw new ParseException(Messages.SingleResultField_EndOfStream);
            }
            // Bytes are decoded with the platform default charset.
            tmp.append(new String(buffer));
            in.read(); // jump over the delimiter.

            return new SingleResultField(tmp.toString());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Layout: an optional byte 1, a hex digit L, L+1 hex digits giving the byte length, then the
     * value. Byte 3 ends the fields. E.g. digit '1' then "1A" gives 26 bytes.
     */
    private static SingleResultField createFromChainStream(InputStream in) throws ParseException {
        try {
            boolean isUnicode = false;
            byte[] buffer;
            buffer = new byte[1];
            int result = in.read(buffer);
            if (result == -1) {
                throw new ParseException(Messages.SingleResultField_EndOfStream);
            }
            /*
             * skip a leading delimiter byte
             */
            if (buffer[0] == RequestHeader.ROW_SEPARATOR) {
                result = in.read(buffer);
                if (result == -1) {
                    throw new ParseException(Messages.SingleResultField_EndOfStream);
                }
            }
            /*
             * check whether the stream is the end of field stream
             */
            if (buffer[0] == RequestHeader.END_OF_DATA_SEPARATOR) {
                throw new ParseException(Messages.SingleResultField_EndOfStream);
            }
            /*
             * get length of value length
             */
            int adrlen = Integer.parseInt(new String(buffer), 16) + 1;
            /*
             * a length digit above 7 marks a unicode value
             */
            if (adrlen > 8) {
                // E.g. digit '9' gives 10, so the length is 2 digits and the value is decoded as
                // UTF-8.
                isUnicode = true;
                adrlen -= 8;
            }
            /*
             * get length of value
             */
            buffer = new byte[adrlen];
            result = in.read(buffer);
            if (result == -1) {
                throw new ParseException(Messages.SingleResultField_EndOfStream);
            }
            int len = Integer.parseInt(new String(buffer), 16);
            if (len < 0) {
                throw new ParseException(Messages.SingleResultField_EndOfStream);
            }
            /*
             * read value with the length len
             */
            buffer = readValue(in, len);
            String fieldValue;
            if (isUnicode) {
                fieldValue = ConvertData.byteArrayToUtf8(buffer);
            }
            else {
                // Non-unicode values use the platform default charset.
                fieldValue = new String(buffer);
            }
            return new SingleResultField(fieldValue);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A length of 0 returns an empty array. A stream that ends early returns the bytes read so
     * far, but ending before the first byte throws.
     */
    private static byte[] readValue(InputStream in, int len) throws IOException, ParseException {
        int chunkSize = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = len;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop repeats until len bytes have
            // arrived.
            int result = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (result == -1) {
                if (remaining == len) {
                    throw new ParseException(Messages.SingleResultField_EndOfStream);
                }
                break;
            }
            out.write(chunk, 0, result);
            remaining -= result;
        }
        return out.toByteArray();
    }

    /**
     * Creates a result field and store its value.
     * 
     * @param value
     */
    public SingleResultField(String value) {
        super(value);
    }
}
