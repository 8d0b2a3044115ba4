/*
 * Rewrites the src values of HTML img tags, held as raw bytes, so that they point at the mail
 * parts they name. getImageUrlInfos scans the bytes with a small state machine and records, for
 * each src value, its offsets and the value bytes. Those offsets refer to the array that was
 * scanned, so the same array and list must then go to convertInlineImageUrl. That method resolves
 * each value against the parts by Content-ID or Content-Location. It then splices in either the
 * prefix plus the part index or a base64 data URI.
 */
package com.lanratra.mink.email.util;

import com.lanratra.mink.email.contents.MailPart;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 본문(HTML)의 img 태그에 src="cid:" 형식으로 이미지가 지정된 경우
 * 해당 주소를 해당 이미지의 실제 주소로 변경
 */
public class InlineImageController {
    private Logger log = LoggerFactory.getLogger(InlineImageController.class);

    /**
     * Scanner states in the order they are reached while reading `<img src=value`; MOD_NOTHING
     * means outside any candidate tag.
     */
    private static final int MOD_NOTHING = -1;
    private static final int TAG_STARTED = 0;
    private static final int IMG_FOUND = 1;
    private static final int SRC_FOUND = 2;
    private static final int EQL_FOUND = 3;
    private static final int URL_PROCESS = 4;

    /**
     * Trace for `<img src="a.png">` at offset 0: '<' at 0, "img" at 1 and a space at 4, "src" at
     * 5, '=' at 8, the value starts at 9 and '>' at 16 ends it, giving UrlInfo(9, 16, `"a.png"`).
     * Quotes are kept in the value and get no special handling.
     */
    public List<UrlInfo> getImageUrlInfos(byte[] contents) {
        int start = 0, end = 0;
        byte[] url = new byte[0];

        List<UrlInfo> urls = new ArrayList<UrlInfo>();

        int mode = MOD_NOTHING;
        for(int i=0; i<contents.length; i++) {
            if(mode<0) {
                if('<'==contents[i])
                    mode = TAG_STARTED;
            } else if(mode==TAG_STARTED) {
                // Whitespace after '<' is skipped, and the tag is dropped unless "img" follows
                // with whitespace after it, so `<img>` and `<image` never match.
                if(!isWhiteSpace(contents[i])) {
                    if('i'==contents[i] || 'I'==contents[i]) {
                        byte next, nnext, nnnext;
                        // After a match i is advanced to the whitespace that follows "img".
                        next = i+1<contents.length ? contents[i+1] : 0;
                        nnext = i+2<contents.length ? contents[i+2] : 0;
                        nnnext = i+3<contents.length ? contents[i+3] : 0;

                        if(!((next=='m' || next=='M') && (nnext=='g' || nnext=='G') && isWhiteSpace(nnnext)))
                            mode = MOD_NOTHING;
                        else {
                            mode = IMG_FOUND;
                            i += 3;
                        }
                    } else {
                        mode = MOD_NOTHING;
                    }
                }
            } else if(mode==IMG_FOUND) {
                // Other non-whitespace bytes are passed over one at a time, so the three bytes s,
                // r, c match at any position, not only at the start of an attribute name.
                if(!isWhiteSpace(contents[i])) {
                    byte s = contents[i], r = i+1<contents.length ? contents[i+1] : 0, c = i+2<contents.length ? contents[i+2] : 0;

                    if((s=='s' || s=='S') && (r=='r' || r=='R') && (c=='c'||c=='C')) {
                        mode = SRC_FOUND;
                        i += 2;
                    } else if(s=='>') mode = MOD_NOTHING;
                }
            } else if(mode==SRC_FOUND) {
                if(!isWhiteSpace(contents[i])) {
                    // Only '=' after "src" leads to a value; any other byte resumes the search for
                    // "src" in the same tag.
                    if('='==contents[i])
                        mode = EQL_FOUND;
                    else
                        mode = IMG_FOUND;
                }
            } else if(mode==EQL_FOUND) {
                if(!isWhiteSpace(contents[i])) {
                    // start marks the first value byte, which may be a quote.
                    mode = URL_PROCESS;
                    start = i;
                    url = new byte[]{contents[i]};
                }
            } else if(mode==URL_PROCESS) {
                // end is exclusive. '/' ends the value only when '>' follows at once. If the input
                // ends while a value is being read, no UrlInfo is recorded for it.
                if(isWhiteSpace(contents[i]) || contents[i]=='>' || (contents[i]=='/' && i+1<contents.length && contents[i+1]=='>')) {
                    end = i;
                    urls.add(new UrlInfo(start, end, url));
                    mode = MOD_NOTHING;
                } else {
                    url = ArrayUtils.add(url, contents[i]);
                }
            }

        }
        return urls;
    }

    private boolean isWhiteSpace(byte c) {
        if(c==' ' || c=='\n' || c=='\r' || c=='\t')
            return true;
        else
            return false;
    }

    /**
     * Entries are handled from last to first, because each splice changes the array length and
     * would shift the offsets of later entries. Entries with no matching part leave their bytes
     * unchanged.
     */
    public byte[] convertInlineImageUrl(String imageUrlPrefix, byte[] contents,
            List<MailPart> parts, List<?> urls) {

        byte[] url = null;;
        int j, maxIndex;
        maxIndex = urls.size()-1;

        for(j=maxIndex; j>=0; j--){
            UrlInfo urlInfo = (UrlInfo) urls.get(j);
            if(log.isDebugEnabled())
                log.debug(urlInfo.toString());

            url = getImageUrl(imageUrlPrefix, parts, urlInfo.getUrlString());
            if(url!=null)
                contents = replaceImageUrl(contents, urlInfo.start, urlInfo.end, url);
        }

        return contents;
    }

    /**
     * Returns null when no part matches, otherwise the new value wrapped in double quotes. For
     * example, `"cid:logo"` with prefix "p/" and a matching part at index 2 becomes `"p/2"`.
     */
    private byte[] getImageUrl(String imageUrlPrefix, List<MailPart> parts, String urlString) {
        String imageUrl;

        // Strips one surrounding double or single quote on each side. "cid:x" becomes "<x>" so it can match
        // a Content-ID written with angle brackets; any other value is compared against
        // Content-Location.
        if(urlString.charAt(0)=='"' || urlString.charAt(0)=='\'')
            urlString = urlString.substring(1);

        if(urlString.charAt(urlString.length()-1)=='"' || urlString.charAt(urlString.length()-1)=='\'')
            urlString = urlString.substring(0, urlString.length()-1);

        if(urlString.startsWith("cid:")) {
            urlString = urlString.substring(4);
            urlString = "<"+urlString+">";
        } else {
            urlString = urlString.trim();
        }

        imageUrl = imageUrlPrefix;

        int size = parts.size();
        MailPart part = null;

        // The first matching part wins. Resetting part to null on each miss means that a loop
        // ending without a match leaves it null.
        for(int i=0; i<size; i++) {
            part = parts.get(i);
            if(urlString.equals(part.getContentId()) || urlString.equals(part.getContentLocation())) {
                break;
            } else {
                part = null;
                continue;
            }
        }

        if(part==null) {
            if(log.isDebugEnabled())
                log.debug(urlString+"is not an inline image.");

            return null;

        } else {
            // 설정된 이미지 url에 따라 변경
            if(imageUrl==null) {
                // A null prefix embeds the image bytes themselves in the page.
                imageUrl = getInlineImageData(part);
            } else {
                imageUrl += part.getIndex();
            }
        }

        if(log.isDebugEnabled())
            log.debug("image url = "+imageUrl);

        // The quotes stand in for any the original value had, since the replaced range included
        // them. The bytes use the platform default charset.
        return ("\""+imageUrl+"\"").getBytes();
    }

    private String getInlineImageData(MailPart part){
        // The content type is HTML-escaped because it ends up inside an attribute value.
        String mediaType = StringEscapeUtils.escapeHtml4(part.getContentType());
        byte[] contents = null;
        InputStream in = null;
        try {
            in = part.getDataHandler().getInputStream();
            contents = IOUtils.toByteArray(in);

            contents = Base64.encodeBase64(contents);
        } catch (IOException e) {
            // On a read error the URI still gets built, with an empty payload after "base64,".
            log.error("Can't read email content.", e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return "data:"+mediaType+";base64,"+(contents==null?"":(new String(contents)));
    }

    private byte[] replaceImageUrl(byte[] contents, int start, int end, byte[] url) {
        // For a 20-byte array, start 9, end 16 and a 12-byte url: 20 - 7 + 12 = 25. Bytes 0-8 are
        // kept, url fills 9-20, and bytes from 16 onward move to 21.
        int newContentsLength = contents.length - (end-start) + url.length;

        byte[] newContents = new byte[newContentsLength];
        System.arraycopy(contents, 0, newContents, 0, start);
        System.arraycopy(url, 0, newContents, start, url.length);
        System.arraycopy(contents, end, newContents, start + url.length, contents.length - end);

        return newContents;
    }

    public class UrlInfo {

        /**
         * Offsets into the array scanned by getImageUrlInfos: start inclusive, end exclusive.
         */
        int start, end;
        byte[] url;

        protected UrlInfo(int start, int end, byte[] url) {
            this.start = start;
            this.end = end;
            this.url = url;
        }

        protected String getUrlString() {
            // Decoded with the platform default charset.
            return new String(url);
        }

        public String toString() {
            return "img src="+start+"~"+end+":"+(new String(url));
        }
    }

}
