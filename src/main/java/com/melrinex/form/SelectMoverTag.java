/*
 * Tag that ties a source list and a target list inside an enclosing form and emits a script entry
 * for each button registered with it. doStartTag creates a fresh button list and passes sortBy to
 * Util.isValid, and ButtonTags are added through addButton while the body runs. doEndTag writes
 * the buffered body and then a script block built from the form name, sortBy and each button's
 * settings. Without an enclosing FormTag it releases itself and throws a SyntaxException.
 */
package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectMoverTag extends BaseTag
{
	public static final String SORT_BY_NONE = "";
	public static final String SORT_BY_VALUE = "";
	public static final String SORT_BY_TEXT = "";

	private String sourceListName = null;
	private String targetListName = null;
	/**
	 * Default sort, also restored by release, so a reused tag starts with the same sort.
	 */
	private String sortBy = decrypt("");
	/**
	 * Created in doStartTag, so addButton works only after the tag has started.
	 */
	private ArrayList buttons = null;

	public void release()
	{
		super.release();
		this.sourceListName = null;
		this.targetListName = null;
		// buttons is left untouched here; the next doStartTag replaces it.
		this.sortBy =decrypt("");
	}

	protected String getSourcelistname()
	{
		return this.sourceListName;
	}

	public void setSourcelistname(String source)
	{
		this.sourceListName = source;
	}

	protected String getTargetlistname()
	{
		return this.targetListName;
	}

	public void setTargetlistname(String target)
	{
		this.targetListName = target;
	}

	public void setSortby(String sort)
	{
		this.sortBy = sort;
	}

	protected void addButton(ButtonTag btn)
	{
		buttons.add(btn);
	}

	public int doStartTag() throws JspException
	{
		super.doStartTag();
		if ( buttons != null )
		{
			buttons.clear();
		}
		buttons = new ArrayList(20);

		// sortBy is checked through Util.isValid, with this tag passed in, before the body is
		// evaluated.
		Util.isValid(new String[] { decrypt(""), decrypt(""), decrypt("") },
				decrypt(""), sortBy, true,
				this);
		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	{
		if(!checkLicense())
		{
			return EVAL_PAGE;
		}
		// Without an enclosing FormTag, the tag is released and execution falls through to the
		// SyntaxException at the end.
		FormTag ancestor = (FormTag) TagSupport.findAncestorWithClass(this, FormTag.class);
		if ( ancestor != null )
		{
			try
			{
				JspWriter out = pageContext.getOut();
				// The buffered body is written first and followed by a line break; with no body,
				// only the line break is written.
				if ( getBodyContent() != null )
				{
					String data = getBodyContent().getString();
					if (data != null)
					{
						out.print(data);
					}
					out.println();
				}
				else
				{
					out.println();
				}

				StringBuffer temp = new StringBuffer(256);
				writeHeader(temp);
				writeCommonScripts(temp);
				out.print(temp.toString());

				out.println(decrypt("") + ancestor.getName() + "");
				out.println(decrypt(""));

				// One entry per button: deselect buttons use their list name and move direction,
				// while the others use the resolved selected and deselected values, sortBy and the
				// select-only flag; each entry is followed by a line naming the button.
				for ( ButtonTag button : (ArrayList<ButtonTag>) buttons )
				{
					if (button.isDeselectType())
					{
						out.println(decrypt("") + button.getListname() + decrypt("")
								+ button.getMoveDirection() + decrypt(""));
					}
					else
					{
						boolean selectOnly = button.isSelectOnly();
						out.println(decrypt("")
								+ button.resolveSelectedValue(this) + decrypt("") + button.resolveDeselectedValue(this) + decrypt("") + sortBy + decrypt("") + selectOnly
								+ decrypt(""));
					}
					out.println(decrypt("") + button.getName() + decrypt(""));
				}

				// The buffer that held the header is reused for the footer.
				temp.setLength(0);
				writeFooter(temp);
				out.print(temp.toString());
				return EVAL_PAGE;
			}
			catch (Exception e)
			{
				// Any failure while writing is wrapped in a JspException after the tag is
				// released.
				DotJError error = new DotJError(e, e.getMessage(), this);
				release();
				throw new JspException(error.toString());
			}
		}
		else
		{
			release();
		}
		// Reached only when no FormTag ancestor was found.
		DotJError error = new DotJError(decrypt(""), this);
		throw new SyntaxException(error.toString());
	}

	private static String decrypt(String s)
	{
	  // Same position-keyed XOR scheme as the helper in SelectBase, with a different set of five
	  // keys.
	  char ac[] = s.toCharArray();
	  int k = ac.length;
	  for (int i = 0; i < k; i++)
	    switch (i % 5)
	    {
	    default:
	      ac[i] ^= 0x37;
	      break;

	    case 0:
	      ac[i] ^= 0x2e;
	      break;

	    case 1:
	      ac[i] ^= 0x19;
	      break;

	    case 2:
	      ac[i] ^= 0x6d;
	      break;

	    case 3:
	      ac[i] ^= 0x4a;
	      break;
	    }

	  return new String(ac);
	}
}
