package com.melrinex.web.struts;

import com.melrinex.io.DataSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Runs a query and stores the resulting DataSet in the request,
 * then forwards to the grid view; also prints the request to the console.
 */ 
public final class DisplayGridActionMultipart extends Action {
	
    /**
     * Creates a logging stream
     */
    protected static Log log = LogFactory.getLog(DisplayGridActionMultipart.class);

    /**
     * Creates the action
     *
     */    
    public DisplayGridActionMultipart() {
       
    }


    /**
     * Loads the records into a DataSet and forwards them to the grid view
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
        
        // Extract attributes we may need
        getLocale(request);
        getResources(request);
        request.getSession();
        
        if(log.isTraceEnabled()){ log.trace(decode("")); }

        // Forward to use when done
        String target = decode("");
        
        //Set the token
        saveToken(request);
        
        //print the request and its method
        System.out.println(decode("")+request+decode("")+request.getMethod());
        
        
        //generate qry
        String qry = decode("");
        DataSet dataSet = JDBCUtil.executeQuery(servlet.getServletContext(), qry);
        if(dataSet != null)
        {
        	//store the result in the request
        	request.setAttribute(decode(""), dataSet);
        }
        
        if(log.isTraceEnabled()){ log.trace(decode("")); }
        // Finish with
        System.out.println(decode("")+request);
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
                    key = 13;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
