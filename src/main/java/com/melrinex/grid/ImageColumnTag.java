/*
 * Renders a grid column whose cells show an image, optionally wrapped in a link built from a
 * per-row URL. At the end of each column tag, doEndTag checks the required attributes. On the
 * header row it registers a copy of the tag with the grid. On data rows it builds the image markup
 * through buildImageCell, lets the row context replace that markup on a second pass, and prints
 * the cell. Image attributes and script handlers are plain string fields, copied by the protected
 * constructor and reset by release, while cell and CSV text pass through the inherited _context
 * and grid.
 */
package com.melrinex.grid;

import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.grid.interfaces.IImageColumnTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class ImageColumnTag extends ColumnTag implements IImageColumnTag{

  /**
   * Template evaluated per row by the grid; setUrl passes values through safeString, and release
   * restores the empty default.
   */
  private String url="";
  private String target="";
  private String imagealign=null;
  private String imagealt=null;
  private String imageborder="";
  private String imageheight=null;
  private String imagehspace=null;
  private String imagesrc=null;
  private String imagevspace=null;
  private String imagewidth=null;
  private String onclick = null;
  private String onmouseover = null;
  private String onmouseout = null;

  public ImageColumnTag(){
    super();
  }

  /**
   * Copies every attribute through the setters, so url goes through safeString again; the header
   * row hands such a copy to grid.addColumnTag, and the grid keeps these values after this tag is
   * released.
   */
  protected ImageColumnTag(ImageColumnTag t){
    super(t);
    this.setUrl(t.getUrl());
    this.setTarget(t.getTarget());
    this.setImagealign(t.getImagealign());
    this.setImagealt(t.getImagealt());
    this.setImageborder(t.getImageborder());
    this.setImageheight(t.getImageheight());
    this.setImagehspace(t.getImagehspace());
    this.setImagesrc(t.getImagesrc());
    this.setImagevspace(t.getImagevspace());
    this.setImagewidth(t.getImagewidth());
    this.setOnclick(t.getOnclick());
    this.setOnmouseover(t.getOnmouseover());
    this.setOnmouseout(t.getOnmouseout());
  }

  public short getColumnType(){
    return COLUMN_TYPE_IMAGE;
  }

  /**
   * Fixed to false, so every CSV branch in doEndTag that tests getDownload is skipped for this
   * class.
   */
  public boolean getDownload(){
    return false;
  }

  public String getUrl(){
    return this.url;
  }

  public void setUrl(String value){
    this.url = safeString(value);
  }

  public String getTarget(){
    return this.target;
  }

  public void setTarget(String value){
    this.target = value;
  }

  public String getImagealign(){
    return this.imagealign;
  }

  public void setImagealign(String value){
    this.imagealign = value;
  }

  public String getImagealt(){
    return this.imagealt;
  }

  public void setImagealt(String value){
    this.imagealt = value;
  }

  public String getImageborder(){
    return this.imageborder;
  }

  public void setImageborder(String value){
    this.imageborder = value;
  }

  public String getImageheight(){
    return this.imageheight;
  }

  public void setImageheight(String value){
    this.imageheight = value;
  }

  /**
   * Stores the decimal text of the number, so 120 becomes "120"; setImagewidth(int) works the same
   * way.
   */
  public void setImageheight(int value){
    this.imageheight = value + "";
  }

  public String getImagehspace(){
    return this.imagehspace;
  }

  public void setImagehspace(String value){
    this.imagehspace = value;
  }

  public String getImagesrc(){
    return this.imagesrc;
  }

  public void setImagesrc(String value){
    this.imagesrc = value;
  }

  public String getImagevspace(){
    return this.imagevspace;
  }

  public void setImagevspace(String value){
    this.imagevspace = value;
  }

  public String getImagewidth(){
    return this.imagewidth;
  }

  public void setImagewidth(String value){
    this.imagewidth = value;
  }

  public void setImagewidth(int value){
    this.imagewidth = value + "";
  }

  public String getOnclick(){
    return this.onclick;
  }

  public void setOnclick(String value){
    this.onclick = value;
  }

  public String getOnmouseover(){
    return this.onmouseover;
  }

  public void setOnmouseover(String value){
    this.onmouseover = value;
  }

  public String getOnmouseout(){
    return this.onmouseout;
  }

  public void setOnmouseout(String value){
    this.onmouseout = value;
  }

  public int doEndTag()
      throws JspException{
    // When checkLicense fails, the tag writes nothing and lets the page continue.
    if(!checkLicense())
      return EVAL_PAGE;

    // The tag needs either a fixed imagesrc or a non-empty datafield; with neither, it is released
    // before RequiredAttributeException is thrown.
    if (this.imagesrc == null && (getDatafield() == null || getDatafield().length() < 1)) {
      DotJError error = new DotJError(decodeString20(""), this);
      release();
      throw new RequiredAttributeException(error.toString());
    }

    // An empty label is replaced by the datafield while rendering, so the saved label is put back
    // on both normal returns.
    String savedLabel = getLabel();
    super.doEndTag();
    try {
      if (getLabel() == null || getLabel().length() == 0)
        setLabel(getDatafield());
      int rowNumber = _context.getRowNumber();
      // The context counter is advanced before use, so the first column of a row sees 1, which
      // starts a new CSV line for unkeyed rows, for the header row, or for visible keyed rows.
      int columnNumber = _context.getColumnNumber() + 1;
      _context.setColumnNumber(columnNumber);
      if (columnNumber == 1 && grid.getBuildcsv()
          && (!_context.isRowKeyed() || rowNumber == 0 || (_context.isRowKeyed() && _context.isRowVisible())))
        _context.appendText(LINE_SEP);

      // row 0 is the header row
      if (rowNumber == 0) {
        // The header row renders no cell; it only registers a snapshot of this column with the
        // grid.
        setColumnNumber(columnNumber);
        grid.addColumnTag(new ImageColumnTag(this));
        if (getDownload() && isNotEditable() && grid.getBuildcsv())
          _context.appendText(Util.stripHTML(getLabel()));
        setLabel(savedLabel);
        return EVAL_PAGE;
      }

      // Visibility and type are set before any pass so that grid.beginColumn, which runs after
      // pass one, can see them.
      _context.setColumnVisible(_context.isRowVisible());
      _context.setColumnType(getColumnType());
      String linkUrl = null;
      String imageHtml = null;
      String cellHtml = "";

      // Pass one builds the markup from the grid cell. If the context marks the column modified,
      // pass two either takes the overlay value as finished markup or rebuilds the image from the
      // raw value.
      for(int s = 1; s <= 2; s++){
        if (s == 1) {
          emitValue(grid.getCell(rowNumber, getDatafield(), true));
          String imageurl = grid.evaluate(rowNumber, getUrl());
          linkUrl = grid.evaluateUrl(rowNumber, getUrl(), true);
          imageHtml = buildImageCell(imageurl, request, rowNumber);
          _context.setCellFormattedValue(imageHtml);
        }
        else
        if (_context.isColumnModified()) {
            if (_context.getOverlayValue() != null)
            {
              imageHtml = _context.getOverlayValue();
              // An overlay replaces the whole image markup, so no link is wrapped around it.
              linkUrl = null;
            }
            else
            if (_context.getColumnRawValue() != null)
            {
              String imageurl = grid.evaluateWithValue(rowNumber, getUrl(), _context.getColumnRawValue().toString());
              // With a raw value, the same evaluated URL serves as both the image URL and the link
              // target.
              linkUrl = imageurl;
              imageHtml = buildImageCell(imageurl, request, rowNumber);
              emitValue(_context.getColumnRawValue());
              _context.setCellFormattedValue(imageHtml);
            }
        }
        // Hidden rows still get a formatted value but no cell HTML, and cellHtml stays empty.
        if (_context.isRowVisible()) {
          String className = getClassName() != null ? getClassName() : _context.resolveRowStyleClass();
          _context.setColumnStyleClassDefault(className);
          String content = imageHtml;
          if (linkUrl != null && linkUrl.trim().length() > 0)
            content = (new StringBuffer()).append(decodeString20("")).append(grid.getKeyValue(decodeString20(""), linkUrl)).append(grid.getKeyValue(decodeString20(""), getTarget())).append("").append(imageHtml).append(decodeString20("")).toString();
          // For a selected row, the grid records the image markup under the datafield.
          if (getDatafield() != null && _context.isSelected())
            grid.addSelectedValue(request, getDatafield(), imageHtml);
          String innerHtml = ColumnTag.buildCell(grid, columnsTag, this, -1, content);
          _context.setCellInnerHTML(innerHtml);
          cellHtml = ColumnTag.buildHeader(grid, innerHtml, getWidth(), getAlign(), className);
          _context.setCellOuterHTML(cellHtml);
        }
        if (s == 1)
          grid.beginColumn(this);
        // a modified row is rendered on the second pass only
        if (_context.isRowVisible() && (!_context.isColumnModified() || s == 2)) {
          // For an unmodified visible row, pass one prints and breaks; for a modified one, pass
          // one falls through and pass two prints. A hidden row runs both passes and prints
          // nothing, and an editable column breaks without printing.
          if (isNotEditable())
            pageContext.getOut().print(cellHtml);
          break;
        }
      }

      if (getDownload() && isNotEditable() && grid.getBuildcsv()
          && (!_context.isRowKeyed() || (_context.isRowKeyed() && _context.isRowVisible())))
        _context.appendText(imageHtml);
      // Every data-row path ends the column once, after the loop has finished.
      grid.endColumn(this);
      setLabel( savedLabel);
      return EVAL_PAGE;
    }
    catch(Exception ex) {
      // Any failure releases the tag before it is rethrown as a JspException carrying the error
      // text.
      DotJError error = new DotJError(ex, ex.getMessage(), this);
      release();
      throw new JspException(error.toString());
    }
  }

  /**
   * Starts from the evaluated URL and, when a datafield is set, replaces it with markup from the
   * cell value. A null value gives the grid's null text. A value that contains a marker string,
   * compared in lower case, is used unchanged, and any other value becomes the image source. A set
   * imagesrc then overrides all of this, even though getCellValue was still called.
   */
  private String buildImageCell(String imageUrl, HttpServletRequest httprequest, int rowNumber)  {
    String html = imageUrl;
    String onclickScript = onclick;
    String onmouseoverScript = onmouseover;
    String onmouseoutScript = onmouseout;
    // Each script handler is evaluated against the current row before it goes into the markup.
    if (onclickScript != null)
      onclickScript = grid.evaluateUrl(rowNumber, onclickScript, true);
    if (onmouseoverScript != null)
      onmouseoverScript = grid.evaluateUrl(rowNumber, onmouseoverScript, true);
    if (onmouseoutScript != null)
      onmouseoutScript = grid.evaluateUrl(rowNumber, onmouseoutScript, true);
    if (getDatafield() != null)
    {
      Object value = getCellValue(httprequest, grid, rowNumber);
      if (value == null)
        html = grid.getCellsnullvalue();
      else
      if (value.toString().toLowerCase().indexOf(decodeString20("")) != -1)
      {
        html = value.toString();
      } else
      {
        html = (new StringBuffer()).append(decodeString20("")).append(grid.getKeyValue(decodeString20(""), value.toString())).append(grid.getKeyValue(decodeString20(""), getImagealt())).append(grid.getKeyValue(decodeString20(""), getImagealign())).append(grid.getKeyValue(decodeString20(""), getImageborder())).append(grid.getKeyValue(decodeString20(""), getImageheight())).append(grid.getKeyValue(decodeString20(""), getImagehspace())).append(grid.getKeyValue(decodeString20(""), getImagevspace())).append(grid.getKeyValue(decodeString20(""), onclickScript)).append(grid.getKeyValue(decodeString20(""), onmouseoverScript)).append(grid.getKeyValue(decodeString20(""), onmouseoutScript)).append(grid.getKeyValue(decodeString20(""), getImagewidth())).append("").toString();
      }
    }
    if (getImagesrc() != null)
      html = (new StringBuffer()).append(decodeString20("")).append(grid.getKeyValue(decodeString20(""), getImagesrc())).append(grid.getKeyValue(decodeString20(""), getImagealt())).append(grid.getKeyValue(decodeString20(""), getImagealign())).append(grid.getKeyValue(decodeString20(""), getImageborder())).append(grid.getKeyValue(decodeString20(""), getImageheight())).append(grid.getKeyValue(decodeString20(""), getImagehspace())).append(grid.getKeyValue(decodeString20(""), getImagevspace())).append(grid.getKeyValue(decodeString20(""), onclickScript)).append(grid.getKeyValue(decodeString20(""), onmouseoverScript)).append(grid.getKeyValue(decodeString20(""), onmouseoutScript)).append(grid.getKeyValue(decodeString20(""), getImagewidth())).append("").toString();
    return html;
  }

  public void release()  {
    super.release();
    // Resets the image attributes to their field defaults after the superclass reset: url, target
    // and imageborder to empty, the others to null.
    this.url="";
    this.target="";
    this.imagealign=null;
    this.imagealt=null;
    this.imageborder="";
    this.imageheight=null;
    this.imagehspace=null;
    this.imagesrc=null;
    this.imagevspace=null;
    this.imagewidth=null;
  }

    // XORs each character with a repeating five-value key; the first character is always processed
    private static String decodeString20(String in)  {
        char[] as = in.toCharArray();
        int len = as.length;
        int i = 0;
        do
        {
            int mask;
            // The key slot is chosen by position, so index 7 uses slot 7 % 5 = 2 and mask 125;
            // XORing twice with the same mask restores a character, so applying the routine twice
            // gives back the input.
            switch (i % 5)
            {
            case 0:
                mask = 45;
                break;
            case 1:
                mask = 37;
                break;
            case 2:
                mask = 125;
                break;
            case 3:
                mask = 22;
                break;
            default:
                mask = 88;
                break;
            }
            as[i] = (char)(as[i] ^ mask);
            i++;
        }
        while (i < len);
        return new String(as);
    }
}
