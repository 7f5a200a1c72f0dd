#!/usr/bin/env python3
# Resolves tools/deps-roots.txt into a flat list of libraries (AARs and jars, the newest version of each
# that the closure asks for, roots pinned) and writes it between the deps markers of pom.xml.
# Maven itself can't do this: AndroidX POMs name AAR dependencies without their type.
import os, re, subprocess, sys, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
def path(g,a,v,ext): return f"{M2}/{g.replace('.','/')}/{a}/{v}/{a}-{v}.{ext}"
def fetch(g,a,v,ext):
    p = path(g,a,v,ext)
    if not os.path.exists(p):
        subprocess.run(['mvn','-q','dependency:get',f'-Dartifact={g}:{a}:{v}:{ext}','-Dtransitive=false'],capture_output=True)
    return os.path.exists(p)
def txt(e,tag):
    x = e.find(NS+tag)
    return x.text.strip() if x is not None and x.text else None
def props(root):
    d={}
    pr=root.find(NS+'properties')
    if pr is not None:
        for c in pr: d[c.tag.replace(NS,'')]=(c.text or '').strip()
    return d
def load(g,a,v):
    if not fetch(g,a,v,'pom'): return None
    return ET.parse(path(g,a,v,'pom')).getroot()
def vkey(v): return [int(x) if x.isdigit() else x for x in re.split(r'[.-]',v)]
def newer(a,b):
    try: return vkey(a)>vkey(b)
    except TypeError: return a>b
best={}; kind={}
ROOT=os.path.join(os.path.dirname(os.path.abspath(__file__)),'..')
queue=[l.split() for l in open(os.path.join(ROOT,'tools/deps-roots.txt')) if l.strip() and not l.startswith('#')]
queue=[tuple(x[0].split(':')) for x in queue]
pinned={(g,a):v for g,a,v in queue}
seen=set()
while queue:
    g,a,v=queue.pop(0)
    if (g,a) in pinned and pinned[(g,a)]!=v: v=pinned[(g,a)]
    if (g,a) in best and not newer(v,best[(g,a)]): continue
    best[(g,a)]=v
    root=load(g,a,v)
    if root is None: print('MISSING',g,a,v,file=sys.stderr); continue
    pk=txt(root,'packaging') or 'jar'
    kind[(g,a)]=pk
    pr=props(root)
    deps=root.find(NS+'dependencies')
    if deps is None: continue
    for d in deps.findall(NS+'dependency'):
        sc=txt(d,'scope') or 'compile'
        if sc not in ('compile','runtime') or txt(d,'optional')=='true': continue
        dg,da,dv=txt(d,'groupId'),txt(d,'artifactId'),txt(d,'version')
        if dv is None: continue
        dv=re.sub(r'\$\{(.*?)\}',lambda m: pr.get(m.group(1),m.group(0)),dv)
        dv=dv.strip('[]').split(',')[0]
        if dg=='${project.groupId}': dg=g
        queue.append((dg,da,dv))
out=[]
for (g,a),v in sorted(best.items()):
    pk=kind.get((g,a),'?')
    if pk not in ('aar','jar','bundle'):
        pk='aar' if fetch(g,a,v,'aar') else 'jar'
    if pk=='bundle': pk='jar'
    t='<type>aar</type>' if pk=='aar' else ''
    out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}'
               '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
pom=os.path.join(ROOT,'pom.xml')
text=open(pom).read()
b=text.index('\n',text.index('<!-- deps:begin'))+1
e=text.rindex('\n',0,text.index('<!-- deps:end'))+1
open(pom,'w').write(text[:b]+'\n'.join(out)+'\n'+text[e:])
print(len(out),'libraries')
