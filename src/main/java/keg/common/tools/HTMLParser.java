/*
 * Splits HTML or applet-page text into tags and text runs in one pass at construction. Tags toggle
 * the title, body, font and pre flags, and text runs are appended to the buffers whose flags are
 * set. Param and input tags, and the attributes of applet and form tags, fill a name-to-value
 * table read through getParameter. htmlFlag is set when the text nowhere contains "applet" in any
 * letter case, and it lets ordinary input tags be read as parameters too.
 */
package keg.common.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * HTMLParser
 *
 */
public class HTMLParser{

  private String targetString;
  private boolean htmlFlag;
  private java.util.Hashtable paramTable = new Hashtable();
  private boolean titleFlag = false;
  private boolean bodyFlag = false;
  private boolean fontFlag = false;
  private boolean preFlag = false;
  private StringBuffer fontString = new StringBuffer();
  private StringBuffer bodyString = new StringBuffer();
  private StringBuffer titleString = new StringBuffer();
  private StringBuffer preString = new StringBuffer();

  public HTMLParser(String target){
    targetString = target;
    parse();
  }

  private synchronized boolean parse()
  {
    boolean ret = false;

    if(targetString.toLowerCase().indexOf("applet") < 0)
    {
      htmlFlag = true;
    }

    StringBuffer tag = new StringBuffer();
    // A '<' ends the text run before it and starts a tag; a '>' ends the tag. So "a<b>c" yields
    // "a", "<b>" and "c", and the trailing text is flushed after the loop.
    for(int i=0; i<targetString.length(); i++)
    {
      char c = targetString.charAt(i);
      if(c == '<')
      {
        if(tag.length() != 0)
        {
          ret = parseLine(tag.toString()) ? true : ret;
          tag = null;
          tag = new StringBuffer();
        }
        tag.append(c);
      } else if(c == '>')
      {
        tag.append(c);
        ret = parseLine(tag.toString()) ? true : ret;
        tag = null;
        tag = new StringBuffer();
      } else
      {
        tag.append(c);
      }
    }

    if(tag.length() != 0){
      ret = parseLine(tag.toString()) ? true : ret;
    }
    // True only if some applet or form attribute was stored; the constructor ignores this value.
    return ret;
  }

  private boolean parseLine(String line)
  {
    boolean ret = false;
    // a tag enclosed in <...>; anything else is text content

    if(line.startsWith("<") && line.endsWith(">"))
    {
      // The title is stored at the first tag after its text, so "<title>Hi</title>" stores
      // PageTitle "Hi". This check runs before the tag's own flags are set.
      if(titleFlag) { paramTable.put("PageTitle",titleString.toString()); titleFlag=false;}
      if(line.toLowerCase().startsWith("<pre")) preFlag=true;
      if(line.toLowerCase().startsWith("</pre")) preFlag=false;
      if(line.toLowerCase().startsWith("<title")) titleFlag=true;
      if(line.toLowerCase().startsWith("</body")) bodyFlag=false;
      if(line.toLowerCase().startsWith("<body")) bodyFlag=true;
      if(line.toLowerCase().startsWith("</font")) fontFlag=false;
      if(line.toLowerCase().startsWith("<font")) fontFlag=true;

      // The third clause admits that one hidden input even when htmlFlag is false.
      if(line.toLowerCase().startsWith("<param ") ||
         ((line.toLowerCase().startsWith("<input ")) && htmlFlag) ||
         line.toLowerCase().startsWith("<input type=\"hidden\" name=\"g_entry\" value=\""))
      {
        String name = null;
        String value = "";

        StringTokenizer st = new StringTokenizer(line);
        String tmpS;
        // The first token is the tag name. The remaining tokens are split on whitespace, and a
        // quoted value broken by spaces is rejoined with single spaces until a token ends in a
        // quote, in a quote plus '>', or in a quote plus "/>".
        st.nextToken();
        while(st.hasMoreTokens()){
          tmpS = st.nextToken();
          int prev = tmpS.indexOf("=");
          if(prev>-1){
            String vname = tmpS.substring(0,prev);
            String vvalue = "";
            vvalue = tmpS.substring(prev+1);
            if(vvalue.startsWith("\"")){
              while(!vvalue.endsWith("\"") && !vvalue.endsWith("\">") && !vvalue.endsWith("\"/>")){
                vvalue += " "+st.nextToken();
              }
            }
            if(vvalue.endsWith("\">")) vvalue = vvalue.substring(0,vvalue.length()-1);
            vvalue = trim(vvalue);

            if(vname.toLowerCase().equals("name")) name = vvalue;
            if(vname.toLowerCase().equals("value")){
              // In a multi-line tag the value is cut from the raw text, from the first "value=" up
              // to the next quote after its opening quote. Line breaks inside the value survive
              // instead of being collapsed by the tokenizer.
              if(line.indexOf('\n')>-1 && line.indexOf("\"",line.indexOf("value=")+7)>-1){
                value = line.substring(line.indexOf("value=")+6,line.indexOf("\"",line.indexOf("value=")+7)+1);
                value = trim(value);
              }else{
                value = vvalue;
              }
            }
          }
        }
        // A tag without a name attribute is dropped, a repeated name overwrites the earlier value,
        // and a missing value attribute stores "".
        if(name != null) paramTable.put(name,value);
      }
      if(line.toLowerCase().startsWith("<applet ") || line.toLowerCase().startsWith("<form "))
      {
        StringTokenizer st = new StringTokenizer(line);
        String tmpS;
        st.nextToken();
        while(st.hasMoreTokens()){
          tmpS = st.nextToken();
          int prev = tmpS.indexOf("=");
          if(prev>-1){
            String name = tmpS.substring(0,prev);
            String value = "";
            // The text after '=' is kept; trim removes surrounding quotes, e.g.
            // code="A.class" gives A.class, while width=300 gives "300".
            value = trim(tmpS.substring(prev+1));
            // Attribute names go into the same table as parameters with their case kept, so a
            // parameter and an attribute with the same name overwrite each other.
            paramTable.put(name,value);
            ret = true;
          }
        }
      }
    }else
    {

      if(titleFlag) titleString.append(line);
      if(bodyFlag)
      {
        // Body and pre text keep only runs that are not all whitespace, and font text is collected
        // only inside the body.
        if(line.trim().length()!=0) bodyString.append(line);
        if(fontFlag && (line.trim().length()!=0)) fontString.append(line);
      }
      if(preFlag)
      {
        if(line.trim().length()!=0) preString.append(line);
      }
    }

    return ret;
  }


  /**
   * Keeps what lies between the first and last double quote, so x"y"z gives y; with fewer than two
   * quotes the value is returned unchanged.
   */
  private static String trim(String value){
    int head = value.indexOf("\"");

    if(head > -1){
      int tail = value.lastIndexOf("\"");

      if(tail > -1 && head != tail){
        value = value.substring(head+1, tail);
      }
    }
    return value;
  }

  // returns the stored value URL-decoded as UTF-8
  public String getParameter(String name){
    String raw = (String)paramTable.get(name);
    try{
      // Decoding also turns '+' into a space, and a missing name gives "".
      return (raw != null) ? URLDecoder.decode(raw,"UTF-8") : "" ;
    }catch(UnsupportedEncodingException e){
      System.err.println("Miss decode. (HTMLParser:getParameter).");
      e.printStackTrace();
      return (raw != null) ? raw : "";
    }catch(IllegalArgumentException e){
      // A malformed percent escape makes the decoder throw, so the raw value is returned
      // undecoded.
      return raw;
    }
  }

  /**
   * Returns the text collected inside font tags within the body.
   */
  public String getMessage(){
    return fontString.toString();
  }

  public String getBody(){
    return bodyString.toString();
  }

  public String getTitle(){
    return titleString.toString();
  }

  public String getPre(){
    return preString.toString();
  }
}
