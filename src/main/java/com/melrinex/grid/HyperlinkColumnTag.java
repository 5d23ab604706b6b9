/*
 * Renders one grid column as a JSP tag whose cells are hyperlinks, and feeds the same values into
 * the grid's CSV text. It shares row and column position, overlay values and cell HTML with the
 * grid through `_context`. On row 0, `doEndTag` registers a copy of this tag with the grid and
 * writes the column label to CSV. On later rows it reads the cell, runs up to two passes (the
 * second only for a column an event listener modified), then builds link, editor or plain cell
 * HTML. It prints or buffers that HTML and appends the link value to the CSV.
 */
package com.melrinex.grid;

import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.grid.interfaces.IHyperlinkColumnTag;

import javax.servlet.jsp.JspException;

public class HyperlinkColumnTag extends ColumnTag implements IHyperlinkColumnTag {
  /**
   * Holds the buffered tag body captured in `doEndTag`, which becomes the cell content when an
   * edit mode is set; it has no setter, so the copy constructor copies it directly.
   */
  private String bodyText = "";
  private String linktext = "";
  private String url = "";
  private String target = "";
  private String title = "";

  public HyperlinkColumnTag() {
  }

  /**
   * Used on row 0 to give the grid a snapshot of this tag's settings, because the container reuses
   * the live tag instance for every row.
   */
  protected HyperlinkColumnTag(HyperlinkColumnTag t) {
    super(t);
    this.bodyText = t.bodyText;
    this.setLinktext(t.getLinktext());
    this.setUrl(t.getUrl());
    this.setTarget(t.getTarget());
    this.setTitle(t.getTitle());
  }

  /**
   * Restores the link attributes to the same empty-string defaults the fields start with.
   */
  public void release() {
    super.release();
    this.linktext = "";
    this.url = "";
    this.target = "";
    this.title = "";
  }

  public short getColumnType() {
    return COLUMN_TYPE_HYPERLINK;
  }

  public String getLinktext() {
    return this.linktext;
  }

  public void setLinktext(String s) {
    this.linktext = s;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String s) {
    this.url = s;
  }

  public String getTarget() {
    return this.target;
  }

  public void setTarget(String s) {
    this.target = s;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String s) {
    this.title = s;
  }

  protected String getBodyText() {
    return this.bodyText;
  }

  /**
   * Buffering the body lets `doEndTag` read it through `getBodyContent()` after the body has been
   * evaluated.
   */
  public int doStartTag() throws JspException {
    super.doStartTag();
    return EVAL_BODY_BUFFERED;
  }

  public int doEndTag() throws JspException {
    // Without a valid license the column renders nothing and the page carries on.
    if (!checkLicense()) {
      return EVAL_PAGE;
    }

    // The label may be replaced by the datafield name below, so it is saved here and restored
    // before each normal return; the next row then starts from the tag's own attribute.
    String savedLabel = getLabel();
    super.doEndTag();
    try {
      if (this.getLabel() == null || this.getLabel().length() == 0) {
        this.setLabel(this.getDatafield());
      }
      if (this.getBodyContent() != null && this.getBodyContent().getString() != null) {
        this.bodyText = this.getBodyContent().getString();
      }

      int currentRenderRow = this._context.getRowNumber();
      // Column numbers are kept in the shared context and are 1-based: the first column tag of a
      // row reads 0 and stores 1.
      int currentRenderColumn = this._context.getColumnNumber() + 1;
      this._context.setColumnNumber(currentRenderColumn);

      // The first column starts a new line of the CSV output
      if (currentRenderColumn == 1) {
        // For keyed rows, the header row always starts a new CSV line, but data rows start one
        // only when visible; unkeyed rows always start one.
        if (this.grid.getBuildcsv()) {
          if (this._context.isRowKeyed()) {
            if (currentRenderRow == 0) {
              this._context.appendText(LINE_SEP);
            } else if (this._context.isRowKeyed() && this._context.isRowVisible()) {
              this._context.appendText(LINE_SEP);
            }
          } else {
            this._context.appendText(LINE_SEP);
          }
        }
      }

      // Row 0 only registers a copy of this column and emits its label
      if (currentRenderRow == 0) {
        // The copy gets this column number so later rows can look it up with
        // `getColumnTag(currentRenderColumn)`.
        this.setColumnNumber(currentRenderColumn);
        ColumnTag copy = new HyperlinkColumnTag(this);

        grid.addColumnTag(copy);

        // Only downloadable, non-editable columns contribute a header to the CSV, and HTML markup
        // is stripped from the label first.
        if (this.getDownload() && this.isNotEditable() && this.grid.getBuildcsv()) {
          this._context.appendText(Util.stripHTML(this.getLabel()));
        }

        this.setLabel(savedLabel);
        return EVAL_PAGE;
      }

      // Summaries accumulate into the registered row-0 copy, not into this reused tag.
      ColumnTag registeredColumn = grid.getColumnTag(currentRenderColumn);
      boolean breakColumn = grid.isControlBreakColumn(currentRenderColumn);

      this._context.setColumnVisible(this._context.isRowVisible());
      this._context.setColumnType(getColumnType());

      String formattedVal = null;
      String columnClass = "";
      String linkValue = null;
      String displayedValue = "";
      Object rval = null;

      // At most two passes run: pass 1 computes the native value, and pass 2 does value work only
      // when a listener modified the column. The loop ends at the `break` after output, or runs
      // out after `continue` skips a hidden row.
      for (int i = 1; i <= 2; i++) {
        if (i == 1) {
          rval = grid.getCell(currentRenderRow, this.getDatafield(), true);
          this.emitValue(rval);
          // Pass 2 subtracts this value and adds the replacement, so each cell counts once; for
          // example, a native 5 replaced by 8 adds 5, subtracts 5 and adds 8, netting 8.
          this.addSummary(registeredColumn, rval);
          formattedVal = this.renderFormatted(true, columnClass, this.getCellValue(request, grid, currentRenderRow), false);
          linkValue = grid.evaluate(currentRenderRow, this.getLinktext());
          this._context.setCellFormattedValue(linkValue);
        } else if (this._context.isColumnModified()) {
          // On the second pass, pick up a cell value set by an event listener
          Object overlayValue = this._context.getOverlayValue();

          if (overlayValue != null) {
            formattedVal = this._context.getOverlayValue();
            this.subtractSummary(registeredColumn, rval);
            this.addSummary(registeredColumn, formattedVal);
            // Only a true overlay flag makes the overlay the link and CSV value; otherwise
            // `linkValue` keeps the link text evaluated on pass 1.
            if (this._context.getOverlayFlag() != null && this._context.getOverlayFlag().booleanValue()) {
              linkValue = formattedVal;
            }
          } else if (this._context.getColumnRawValue() != null) {
            // A raw value from a listener is rendered like a native one, and the link text is
            // re-evaluated against it.
            formattedVal = this.renderValue(request, this._context.getColumnRawValue(), this._context.isColumnRawFlag(), columnClass, currentRenderRow, false);
            this.subtractSummary(registeredColumn, rval);
            this.addSummary(registeredColumn, this._context.getColumnRawValue());
            linkValue = grid.evaluateWithValue(currentRenderRow, this.getLinktext(), this._context.getColumnRawValue().toString());
            this.emitValue(this._context.getColumnRawValue());
            this._context.setCellFormattedValue(formattedVal);
          }
        }

        // In a control-break column, cells after the first of their group lose their display
        // value, and `linkValue` becomes a single space, so the CSV receives a blank.
        if (breakColumn) {
          if (!grid.isGroupStart(currentRenderRow)) {
            formattedVal = decodeString19("");
          }
          linkValue = " ";
        }

        if (this._context.isRowVisible()) {
          //Set the style class to be used for the cell content and calculate other variables.
          columnClass = this.getRowClassName(this.grid);
          this._context.setColumnStyleClassDefault(columnClass);

          String linkUrl = null;
          String overlay = this._context.getOverlayValue();
          // With an overlay present, `formattedVal` is used as it is and `linkUrl` stays null, so
          // no link markup is built further down.
          if (overlay == null) {
            // No value set by an event listener: resolve the link natively
            linkUrl = grid.evaluateUrl(currentRenderRow, this.getUrl(), true);
            formattedVal = grid.evaluateWithValue(currentRenderRow, this.getLinktext(), formattedVal);
            if (!breakColumn) {
              linkValue = formattedVal;
            }
          }

          // Selected rows record the link value under this column's datafield.
          if (this._context.isSelected()) {
            grid.addSelectedValue(request, this.getDatafield(), linkValue);
          }

          // An editable cell of a modifiable grid gets an editor instead of a link
          boolean editorCell = false;
          // A cell becomes an editor only when the grid is editable and this column is neither a
          // key field nor read-only; a set edit mode uses the tag body as the editor.
          if (grid.isEditable() && !this.getKeyfield() && !this.isReadOnly()) {
            editorCell = true;
            if (this.getEditMode() == null) {
              String cellId = grid.getName() + decodeString19("") + currentRenderColumn;
              if (this.isDefaultFormat()) {
                formattedVal = this.buildCellHtml(this.renderFormatted(false, null, grid.getGridContext().getCellRawValue(), false), cellId);
              } else {
                StringBuffer buffer = new StringBuffer(70);
                buffer.append(decodeString19(""));
                buffer.append(grid.getKeyValue(decodeString19(""), cellId));
                buffer.append(grid.getKeyValue(decodeString19(""), decodeString19("")));
                buffer.append(grid.getKeyValue(decodeString19(""), formattedVal));
                if (decodeString19("").equals(this.getDisplaytype())) {
                  buffer.append(grid.getKeyValue(decodeString19(""), decodeString19("")));
                }
                buffer.append("");
                formattedVal = buffer.toString();
              }
            } else {
              formattedVal = this.bodyText;
            }
          }

          String cellHtml;
          // Only the third branch wraps the value in link markup, and it needs both a non-empty
          // `url` attribute and a resolved `linkUrl`.
          if (editorCell) {
            cellHtml = ColumnTag.buildCell(grid, this.columnsTag, this, -1, formattedVal);
          } else if (breakColumn && !grid.isGroupStart(currentRenderRow)) {
            cellHtml = ColumnTag.buildCell(grid, this.columnsTag, this, -1, formattedVal);
          } else if ((this.getUrl().length() > 0) && (linkUrl != null)) {
            // Provides default cell with a link
            String linkTitle = grid.evaluate(currentRenderRow, this.getTitle());
            String linkTarget = this.getTarget();
            // The target attribute is written only when a target was given; otherwise the second
            // form omits it.
            if (linkTarget.length() > 0) {
              formattedVal = decodeString19("") +
                             grid.getKeyValue(decodeString19(""), this.resolveStyleClass(this._context.getColumnStyleClass())) +
                             grid.getKeyValue(decodeString19(""), this.getTarget()) +
                             grid.getKeyValue(decodeString19(""), linkTitle) +
                             grid.getKeyValue(decodeString19(""), linkUrl) +
                             "" +
                             formattedVal +
                             decodeString19("");
            } else {
              formattedVal = decodeString19("") +
                             grid.getKeyValue(decodeString19(""), this.resolveStyleClass(this._context.getColumnStyleClass())) +
                             grid.getKeyValue(decodeString19(""), linkTitle) +
                             grid.getKeyValue(decodeString19(""), linkUrl) +
                             "" +
                             formattedVal +
                             decodeString19("");
            }
            cellHtml = ColumnTag.buildCell(grid, this.columnsTag, this, -1, formattedVal);
          } else {
            cellHtml = ColumnTag.buildCell(grid, this.columnsTag, this, -1, formattedVal);
          }

          this._context.setCellInnerHTML(cellHtml);
          // The wrapped cell is the outer HTML that is printed for non-editable columns.
          displayedValue = ColumnTag.buildHeader(grid, cellHtml, this.getWidth(), this.getAlign(), this._context.getColumnStyleClass());
          this._context.setCellOuterHTML(displayedValue);
        }

        // `beginColumn` runs once, on pass 1, even when output is deferred to pass 2; `endColumn`
        // runs once after the loop.
        if (i == 1) {
          grid.beginColumn(this);
        }

        //Are we going to render the cell?
        if (!this._context.isRowVisible()) {
          continue;
        }
        // A column modified by an event listener is rendered on the second pass
        if (this._context.isColumnModified() && i != 2) {
          continue;
        }
        // Editable cells are not printed here; they are buffered only when the grid buffers cells.
        if (this.isNotEditable()) {
          pageContext.getOut().print(displayedValue);
        } else if (grid.isBufferingCells() && grid.isEditable()) {
          this.grid.bufferCellHTML(this._context.getCellInnerHTML());
        }
        break;
      }//end(for each pass)

      // The CSV receives `linkValue`, not the cell HTML, and keyed rows add it only when visible.
      if (this.getDownload()) {
        if (this.isNotEditable() && this.grid.getBuildcsv()) {
          if (this._context.isRowKeyed()) {
            if (this._context.isRowVisible()) {
              this._context.appendText(linkValue);
            }
          } else {
            this._context.appendText(linkValue);
          }
        }
      }

      this.grid.endColumn(this);
      this.setLabel(savedLabel);

      return EVAL_PAGE;
    } catch (Exception e) {
      DotJError de = new DotJError(e, e.getMessage(), this);
      this.release();
      throw new JspException(de.toString());
    }
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString19(String s) {
    // Each character is XORed with a key picked by its index modulo 5, so applying the same keys a
    // second time returns the input.
    char[] c = s.toCharArray();
    int length = c.length;
    int i = 0;
    do {
      char key;
      switch (i % 5) {
        case 0:
          key = 'C';
          break;
        case 1:
          key = 'V';
          break;
        case 2:
          key = 'a';
          break;
        case 3:
          key = '\t';
          break;
        default:
          key = 'V';
          break;
      }
      c[i] = (char) (c[i] ^ key);
      i++;
    } while (i < length);
    return new String(c);
  }
}
