/*
 * A stand-in for CodePress, which no package registry serves: put the real CodePress in its place.
 * It has only what codearea.js calls and colours nothing. The code is kept in a plain text area
 * beside a line-number gutter; the language, from the text area's class name ("codepress psl")
 * or from edit, is shown as the editor's class name.
 */
function CodePress(textArea)
{
	var editor = document.createElement('div');
	var gutter = editor.appendChild(document.createElement('pre'));
	var code = editor.appendChild(document.createElement('textarea'));
	var classes = textArea.className.split(/\s+/);
	var plain = false;
	var font = 'margin:0;padding:2px;border:0;font:13px/16px monospace;overflow:hidden;';
	gutter.style.cssText = font + 'text-align:right;color:#888;background:#eee';
	code.style.cssText = font + 'flex:1;resize:none;overflow:auto;white-space:pre';
	code.setAttribute('wrap', 'off');
	editor.style.cssText = 'display:flex;border:1px solid #999;height:' + textArea.offsetHeight + 'px';
	code.onscroll = function()
	{
		gutter.scrollTop = code.scrollTop;
	};
	code.oninput = function()
	{
		var numbers = [];
		var lines = code.value.split('\n').length;
		for(var line = 1; line <= lines; line++)
		{
			numbers.push(line);
		}
		gutter.textContent = numbers.join('\n');
		code.onscroll();
	};

	editor.getCode = function()
	{
		return plain ? textArea.value : code.value;
	};

	editor.setCode = function(text)
	{
		code.value = textArea.value = text;
		code.oninput();
	};

	editor.edit = function(text, language)
	{
		editor.className = 'codepress-editor ' + language;
		editor.setCode(text);
	};

	// Switches between this editor and the plain text area, carrying the code across.
	editor.toggleEditor = function()
	{
		editor.setCode(editor.getCode());
		plain = !plain;
		editor.style.display = plain ? 'none' : 'flex';
		textArea.style.display = plain ? '' : 'none';
	};

	editor.toggleLineNumbers = function()
	{
		gutter.style.display = gutter.style.display == 'none' ? '' : 'none';
	};

	editor.edit(textArea.value, classes[classes.indexOf('codepress') + 1]);
	textArea.style.display = 'none';
	return editor;
}
