/*
 * Wraps a TextArea in a vertical panel under a control row with highlight and line-number toggles,
 * a language list and a label. Before the widget is first attached, text, modification state and
 * language go straight to the TextArea. On first attachment the TextArea's DOM id is handed to
 * page-level script functions through $wnd, and from then on text and toggles go through those
 * functions. A baseline copy of the text, taken by setText or resetModified, is what isModified
 * compares against.
 */
package com.zenrador.gwt.custom.widget.codearea.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SourcesChangeEvents;
import com.google.gwt.user.client.ui.SourcesClickEvents;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class CodeArea extends Composite implements HasText, SourcesChangeEvents, SourcesClickEvents
{
	/**
	 * Shared by all instances and incremented before use, so the first widget gets id
	 * "codeArea_1", the second "codeArea_2", and ids stay distinct within one page load.
	 */
	private static int idSequence = 0;
	private String id;
	/**
	 * Stays false until the first onAttach; getText, setText, resetModified, setHighlight and
	 * setLanguage use it to choose between the TextArea and the script functions.
	 */
	private boolean initialized = false;
	private VerticalPanel container;
	private HorizontalPanel controlContainer;
	private TextArea textArea;
	private ToggleButton syntaxToggle;
	private final String syntaxToggleText = "syntax highlight";
	private ToggleButton lineNumToggle;
	private final String lineNumToggleText = "line numbers";
	/**
	 * Starts true to match the line-number toggle, which createCodeArea sets down, and is flipped
	 * on every click of that toggle.
	 */
	private boolean lineNumbers = true;
	private String supportedLanguages = "sql psl javascript";
	private String language = "psl";
	private boolean displayLanguageSelection = true;
	private String originalContent = "";
	private boolean isSetText = false;
	private Label resourceName;
	
	public CodeArea()
	{
		this(true, "psl");
	}
	
	public CodeArea(boolean displayLanguageSelection)
	{
		this(displayLanguageSelection, "psl");
	}
	
	public CodeArea(String language)
	{
		this(true, language);
	}
	
	/**
	 * Every other constructor ends here, and both fields must be set before createCodeArea, which
	 * reads them for the style name and the list's visibility; language is stored as given,
	 * without the lowercasing setLanguage applies.
	 */
	public CodeArea(boolean displayLanguageSelection, String language)
	{
		this.displayLanguageSelection = displayLanguageSelection;
		this.language = language;
		createCodeArea();
	}
	
	public String getResourceName()
	{
		return this.resourceName.getText();
	}
	
	public void setResourceName(String resourceName)
	{
		this.resourceName.setText(resourceName);
	}
	
	public boolean isHighlight()
	{
		return this.syntaxToggle.isDown();
	}
	
	public void setHighlight(boolean highlight)
	{
		// Once attached the editor follows, as it does on a click; it only toggles, so only a change
		// is passed on.
		if(this.initialized && highlight != this.syntaxToggle.isDown())
		{
			toggleSyntaxHighlight(this.id);
		}
		this.syntaxToggle.setDown(highlight);
	}
	
	/**
	 * Reports a change only after a setText or resetModified, attached or not.
	 */
	public boolean isModified()
	{
		if(isSetText && !originalContent.equals(getText()) )
		{
			return true;
		}
		return false;
	}

	public String getText()
	{
		if(isInitialized())
		{
			return getCode(this.id);
		}
		return this.textArea.getText();
	}
	
	public void setText(String text)
	{
		isSetText = true;
		if(isInitialized())
		{
			setCode(this.id, text);
			// The baseline is read back from the editor rather than copied from the argument, so
			// it is the same form of the text that getText will return later.
			originalContent = getCode(this.id);
		}else
		{
			this.textArea.setText(text);
			originalContent = textArea.getText();
		}
	}

	public void resetModified()
	{
		isSetText = true;
		if(isInitialized())
		{
			originalContent = getCode(this.id);
		}else
		{
			originalContent = this.textArea.getText();
		}
	}
	
	/**
	 * The script functions used here are looked up on the host window and must exist on the page;
	 * they find the editor by the element id.
	 */
	private native String getCode(String id)/*-{
		return $wnd.getCode(id);
	}-*/;
	
	private native void setCode(String id, String text)/*-{
		$wnd.setCode(id, text);
	}-*/;

	/**
	 * The name, title and visible-line accessors act on the inner TextArea, not on the outer
	 * panel.
	 */
	public String getName()
	{
		return this.textArea.getName();
	}

	public void setName(String name)
	{
		this.textArea.setName(name);
	}

	public String getTitle()
	{
		return this.textArea.getTitle();
	}

	public void setTitle(String title)
	{
		this.textArea.setTitle(title);
	}

	public int getVisibleLines()
	{
		return this.textArea.getVisibleLines();
	}

	public void setVisibleLines(int visibleLines)
	{
		this.textArea.setVisibleLines(visibleLines);
	}
	
	public boolean isInitialized()
	{
		return this.initialized;
	}
	
	/**
	 * Sizing applies to the outer panel; the text area fills 99% of its cell.
	 */
	public void setPixelSize(int width, int height)
	{
		this.container.setPixelSize(width, height);
	}
	
	public void setSize(String width, String height)
	{
		this.container.setSize(width, height);
	}

	/**
	 * Listeners attach to the TextArea alone.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		this.textArea.addChangeListener(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		this.textArea.removeChangeListener(listener);
	}
	
	private void createCodeArea()
	{
		container = new VerticalPanel();
		controlContainer = new HorizontalPanel();
		  
		textArea = new TextArea();
		textArea.setSize("99%", "99%");
		// For example, the default language gives the style name "codepress psl".
		textArea.setStyleName("codepress "+language);
		
		id = "codeArea_"+(++idSequence);
		// This DOM id is the key that every native method passes to the script.
		DOM.setElementAttribute(textArea.getElement(), "id", id);
		
		Image syntaxImageUp = new Image("img/syntax_off.gif");
		Image syntaxImageDown = new Image("img/syntax_on.gif");
		this.syntaxToggle = new ToggleButton(syntaxImageUp, syntaxImageDown);
		this.syntaxToggle.setTitle(syntaxToggleText);
		this.syntaxToggle.addClickListener(new ClickListener(){
			public void onClick(Widget sender)
			{
				// The ToggleButton has already changed its own state by the time this runs, so the
				// script is asked to toggle to match.
				toggleSyntaxHighlight(id);
			}
		});
		  
		Image lineNumbersUp = new Image("img/line_num_off.gif");
		Image lineNumbersDown = new Image("img/line_num_on.gif");
		this.lineNumToggle = new ToggleButton(lineNumbersUp, lineNumbersDown );
		this.lineNumToggle.setTitle(lineNumToggleText );
		this.lineNumToggle.setDown(true);
		this.lineNumToggle.addClickListener(new ClickListener(){
			public void onClick(Widget sender)
			{
				lineNumbers = !lineNumbers;
				toggleLineNumbers(id);
			}});
		  
		ListBox languages = new ListBox();
		languages.addItem("PSL");
		languages.addItem("SQL");
		languages.setVisible(displayLanguageSelection);
		languages.addChangeListener(new ChangeListener() {
			public void onChange(Widget sender)
			{
				ListBox source = (ListBox)sender;
				// addItem(item) uses the text as the value, so this passes "PSL" or "SQL", which
				// setLanguage lowercases to a supported name.
				setLanguage(source.getValue(source.getSelectedIndex()));
			}
		});
		
		resourceName = new Label();
		resourceName.setWidth("100%");
		resourceName.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		 
		controlContainer.setSpacing(2);
		controlContainer.add(syntaxToggle);
		controlContainer.add(lineNumToggle);
		controlContainer.add(languages);
		controlContainer.add(resourceName);
		
		container.setSpacing(2);
		container.add(controlContainer);
		container.add(textArea);
		// Giving the text area's cell the full height lets it take the space left under the
		// control row.
		container.setCellHeight(textArea, "100%");
		 
		// initWidget is called only once the panel is fully built, as Composite requires.
		initWidget(container);
	}
	
	/**
	 * If no element with that id is found, nothing is bound.
	 */
	private native void initJSCodeArea(String id)/*-{
		if($doc.getElementById(id) != null){
			$wnd.initCodePress(id, $doc.getElementById(id));
		}
	}-*/;
	
	public void addClickListener(ClickListener listener)
	{
		// Only the syntax toggle reports clicks; the line-number toggle and the list do not.
		syntaxToggle.addClickListener(listener);
	}
	
	public void removeClickListener(ClickListener listener)
	{
		syntaxToggle.removeClickListener(listener);
	}
	
	/**
	 * On the first attachment the script editor is bound to the element id before the widget is
	 * marked initialized, so later getText and setText calls go to the editor. A later attachment
	 * keeps that editor, its text and its highlighting.
	 */
	@Override
	protected void onAttach()
	{
		if(!this.initialized)
		{
			initJSCodeArea(this.id);
			// The button is set down without calling toggleSyntaxHighlight, so the script is not
			// toggled here.
			this.syntaxToggle.setDown(true);
			this.initialized = true;
		}
		super.onAttach();
	}

	private native void toggleSyntaxHighlight(String id)/*-{
		$wnd.toggleSyntaxHighlight(id);
	}-*/;
	
	private native void toggleLineNumbers(String id)/*-{
		$wnd.toggleLineNumbers(id);
	}-*/;

	public String getLanguage()
	{
		return this.language;
	}
	
	/**
	 * Sets the language used for highlighting.
	 * @param language - the language to highlight; if it isn't supported
	 * (sql psl javascript), psl is used instead
	 */
	public void setLanguage(String language)
	{
		// A null argument throws here, so callers must pass a name.
		language = language.toLowerCase();
		// Only a whole name of the space-separated list passes, not a fragment such as "ql".
		if((" "+this.supportedLanguages+" ").indexOf(" "+language+" ") == -1)
		{
			language = "psl"; // just pick one
		}
		
		this.language = language;

		// Before attachment the style name, as set in createCodeArea, gives the editor its language.
		if(this.initialized)
		{
			// After attachment the script changes the editor's language by element id.
			changeLanguage(this.id, this.language);
		}else
		{
			textArea.setStyleName("codepress "+this.language);
		}
	}
	
	private native void changeLanguage(String id, String language)/*-{
		$wnd.changeTextAreaLang(id, language);
	}-*/;
}
