package com.melrinex.web.struts;

import com.melrinex.io.DataSet;
import com.melrinex.test.Message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class DisplayRecordDetailAction extends Action {

	
	
    /**
     * Creates a Log file
     */
    protected static Log log = LogFactory.getLog(DisplayRecordDetailAction.class);

    /**
     * Creates the action
     *
     */    
    public DisplayRecordDetailAction() {
       
    }


    /**
     * Loads a single record and stores it in the request as a Message
     * @param mapping 
     * @param form 
     * @param request 
     * @param response 
     * @exception Exception 
     */
    public ActionForward execute(
                            ActionMapping mapping,
                            ActionForm form,
                            HttpServletRequest request,
                            HttpServletResponse response)
                            throws Exception {
        
        // Extract Page attributes we may need
        getLocale(request);
        getResources(request);
        request.getSession();
        
        if(log.isTraceEnabled()){ log.trace(decode("")); }

        // Forward to use when done
        String target = decode("");
        
        //Set the token
        saveToken(request);
        
        // Cast input values to local variables
        String parameter = request.getParameter(decode(""));
        
        //build the query and bind the request parameter
        String qry = decode("")+"?";
        DataSet dataSet = JDBCUtil.executeQuery(servlet.getServletContext(), qry, new String[] { parameter });
        
        Message msg = new Message();
        if(dataSet != null && dataSet.next())
        {
        	//set them into the msg object
        	msg.setId(dataSet.getLong(decode("")));
        	msg.setBody(dataSet.getString(decode("")));
        	msg.setModifiedDate(dataSet.getString(decode("")));
        	msg.setSubject(dataSet.getString(decode("")));
        	msg.setUserid(dataSet.getString(decode("")));
        	msg.setCreationDate(dataSet.getString(decode("")));
        	msg.setForumName(dataSet.getString(decode("")));
        	msg.setThreadId(dataSet.getLong(decode("")));
        	msg.setUserName(dataSet.getString(decode("")));
        	//set them into the request
        	request.setAttribute(decode(""), msg);
        }
        
        if(log.isTraceEnabled()){ log.trace(decode("")); }
        // Finish with
        return (mapping.findForward(target));
    }

    /**
     * Decodes a string literal stored in XOR-encoded form.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
