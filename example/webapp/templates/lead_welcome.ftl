<p>Welcome ${name?html}, from ${country?html}.</p>
